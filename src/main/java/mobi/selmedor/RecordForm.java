/*
 * Shows one record, or the about, help or license-details page, in a RecordItem. Its content comes
 * from the shared hashtable, from a saved back-stack entry, or from a server fetch. createForm
 * passes run to runDataThread, then builds the item and its commands from the fields run filled
 * in. Next, Goto and Bookmark push the current record onto a static stack of saved records before
 * starting the midp thread with a new "next" action. Back pops that stack before it leaves the
 * form, and Home, Main Menu or an empty stack discard it.
 */
package mobi.selmedor;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import mobi.lorronia.RecordDataSave;
import mobi.tormerix.RecordData;
import mobi.tormerix.RecordItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.TimeOutException;

public class RecordForm extends MidpForm implements Runnable {

	/**
	 * addFormToVector drops element 0 whenever a push makes the stack larger than this, so the
	 * 16th push evicts the oldest saved record.
	 */
	public static final int MAX_BACK_RECORDS = 15;

	static String titleId;
	/**
	 * Static so that the new RecordForm built for the next record still sees the records saved by
	 * earlier instances; null means no history.
	 */
	static Vector nextBackVector;

	static String subjectId;
	static String categoryId;
	String title;

	Integer nextRecordId;
	RecordItem recordItem = null;
	String data;
	String currentMobi = "";
	RecordData recordData;
	String recordId;
	/**
	 * Iteration value captured at the last push; getIteration falls back to it when the hashtable
	 * holds no number.
	 */
	static String recordIteration;

	public RecordForm(String mobi, boolean useThread) {
		mobiString = mobi;
		isBack = useThread;
	}
	
	/**
	 * Chooses the action from the "next" key. Then it stops early if content is already loaded,
	 * restores from the stack on a one-time "backToRecord" flag, takes ready data from the
	 * hashtable, or fetches the chosen action.
	 */
	public void run() {
		if (handledError) return;
		String mob;
		if ("about.mobi".equals(midp.getHashtable().get("next"))) {
			mob = "about.mobi";
		} else if ("help.mobi".equals(midp.getHashtable().get("next"))) {
			mob = "help.mobi";
		} else if ("titlesDrmFormatted.mobi".equals(midp.getHashtable().get("next"))) {
			mob = "titlesDrmFormatted.mobi";
			try {
				checkAndGetDrm();
			} catch (Exception e) {
				handleError(e);
				return;
			}
			// The license page also gets the list returned by getDrms, stored under "drms".
			midp.getHashtable().put("drms", this.getDrms());
		} else {
			mob = "record.mobi";
		}
		// Set before the early returns so createForm can pick the title and commands even when no
		// fetch happens.
		currentMobi = mob;
		// data is already set when Back restored a record before calling createForm, so no fetch
		// is made.
		if (data != null) return;
		// remove both tests and consumes the flag, so the restore happens only once.
		if (midp.getHashtable().remove("backToRecord") != null) {
			recreateFromVector();
			return;	
		}
		if (midp.getHashtable().get("data") != null) {
			data = (String)midp.getHashtable().get("data");
			// nextRecordId and recordId are taken out of the table so that RecordData is built
			// from the remaining keys only.
			Object obj = midp.getHashtable().remove("nextRecordId");
			if (obj != null) nextRecordId = Integer.valueOf(obj.toString());
			recordId = (String)midp.getHashtable().remove("recordId");
			recordData = new RecordData(midp.getHashtable());
			return;
		}
		
		// These keys are dropped before createUrl builds the request from midp.
		midp.getHashtable().remove("title");
		if (midp.getHashtable().get("subjectId") != null) subjectId = (String)midp.getHashtable().get("subjectId");
		if (midp.getHashtable().get("categoryId") != null) categoryId = (String)midp.getHashtable().get("categoryId");
		
		// The remembered subject and category are put back only for a listing request, one without
		// a recordId.
		if ((midp.getHashtable().get("recordId") == null) && (categoryId != null && subjectId != null)) {
			midp.getHashtable().put("categoryId", categoryId);
			midp.getHashtable().put("subjectId", subjectId);
		}
		
		midp.getHashtable().remove("subjectsMain");
		midp.getHashtable().remove("subject");
		String url = MobiStatic.createUrl(mob, midp);
		GetData getData = new GetData();
		try {
			getData.getData(url);
		} catch (Exception e) {
			handleError(e);
			return;
		}
		// The response table replaces the shared one; the record ids are removed from it, as in
		// the branch above.
		midp.setHashtable(getData.getHashtable());
		Object obj = midp.getHashtable().remove("nextRecordId");
		if (obj != null)
			this.nextRecordId = Integer.valueOf(obj.toString());
		recordId = (String)midp.getHashtable().remove("recordId");
		recordData = new RecordData(midp.getHashtable());
	}

	public String getMobiAction() {
		return "record.mobi";
	}

	/**
	 * inCommand blocks re-entry while a command runs; the finally clears it on every path,
	 * including the early returns.
	 */
	public void commandAction(int command) {
		try {
			if (inCommand) return;
			inCommand = true;
			if (command == NEXT) {
				if (nextRecordId == null) {
					// With no next record, the item is only flagged to show its alert and
					// repainted.
					recordItem.alertShown = true;
					recordItem.callPaints();
				} else {
					executeNext(nextRecordId);
				}
			} else if (command == BACK) {
				// On Back with no saved records, the stack is discarded and the superclass handles
				// Back. Otherwise the top entry is restored and createForm is run again; run then
				// returns early because data is set.
				commandVector.removeAllElements();
				constantVector.removeAllElements();
				if (nextBackVector == null || nextBackVector.size() <= 0) {
					clearNextBackVector();
					super.commandAction(command);
					return;
				}
				recreateFromVector();
				createForm();
				inCommand = false;
				return;
			} else if (command == HOME) {
				clearNextBackVector();
				super.commandAction(command);
			} else if (command == MAIN_MENU) {
				clearNextBackVector();
				midp.getHashtable().put("next", "menu.mobi");
				Thread thread = new Thread(midp);
				thread.start();
			} else if (command == BOOKMARK) {
				addFormToVector();
				midp.getHashtable().put("title", title);
				midp.getHashtable().put("recordId", recordId);
				midp.getHashtable().put("next", "bookmark.mobi");
				Thread thread = new Thread(midp);
				thread.start();
			} else if (command == GOTO) {
				// The highlighted index is used directly as an index into the link-up array.
				Integer[] linkUps = recordData.getLinkUps();
				int highlightedLinkUps = recordItem.getHighlightedLinkUps();
				// Follows the highlighted link-up, shown or not, when the record has one there.
				if (linkUps != null && linkUps[highlightedLinkUps] != null) {
					executeNext(linkUps[highlightedLinkUps]);
				}
			}
		} finally {
			inCommand = false;
		}
	}

	public void recreateFromVector() {
		// Restores the newest entry (last in, first out) and removes it. It expects a non-empty
		// stack, because lastElement throws on an empty Vector.
		RecordDataSave save = (RecordDataSave)nextBackVector.lastElement();
		this.data = save.data;
		this.recordData = save.recordData;
		this.title = save.title;
		this.nextRecordId = save.nextRecordId;
		recordId = save.recordId;
		midp.getHashtable().put("iteration", getIteration((String)midp.getHashtable().get("iteration")));
		nextBackVector.removeElement(save);
	}

	/**
	 * "3" becomes "2". A null or non-numeric value throws NumberFormatException and yields
	 * recordIteration, or "" when that is null.
	 */
	String getIteration(String iteration) {
		try {
			return Integer.toString(Integer.parseInt(iteration) - 1);
		} catch (NumberFormatException nfe) {}
		return recordIteration != null ? recordIteration : "";
	}

	public void createForm() {
		// A timeout is reported as an error. A handled error then clears the flags and is turned
		// into a Back command.
		if (!runDataThread(this)) {
			handleError(new TimeOutException(1));
		}


		if (handledError) {
			inCommand = false;
			handledError = false;
			commandAction(BACK);
			return;
		}

		// These fall back to the hashtable only when run did not set them.
		if (data == null) {
			data = (String)midp.getHashtable().get("data");
		}
		if (title == null) {
			title = (String)midp.getHashtable().get("pageTitle");
		}

		// Fixed pages use localized titles instead of the page title sent by the server.
		if (currentMobi.equals("about.mobi")) {
			title = ResourceBundle.get("about");
		} else if (currentMobi.equals("help.mobi")) {
			title = ResourceBundle.get("help");
		} else if (currentMobi.equals("titlesDrmFormatted.mobi")) {
			title = ResourceBundle.get("license_details");
		}

		try {
			recordItem = new RecordItem(data, recordData, this, title);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Fixed pages get only Main Menu. Records always get Back, and get Next only when the
		// server sent a next record id.
		if (currentMobi.equals("about.mobi") || currentMobi.equals("help.mobi") || currentMobi.equals("titlesDrmFormatted.mobi")) {
			recordItem.addCommand(mainMenuCommand);
		} else {
			Command nextCommand = new Command(ResourceBundle.get("next"), Command.OK, NEXT);
			if (nextRecordId != null) {
				recordItem.addCommand(nextCommand);
			}
			recordItem.addCommand(backCommand);
		}

		recordItem.setCommandListener(this);
		midp.getDisplay().setCurrent(recordItem);
		// Removed so that the next RecordForm's run does not take this content as ready data.
		midp.getHashtable().remove("data");
	}

	static void clearNextBackVector() {
		nextBackVector = null;
	}

	private void addFormToVector() {
		if (nextBackVector == null) {
			nextBackVector = new Vector();
		}
		// Saves a snapshot of the record being left. The "iteration" value at this moment is also
		// kept as the fallback for getIteration.
		nextBackVector.addElement(new RecordDataSave(data, recordData, title, nextRecordId, recordId));
		if (nextBackVector.size() > MAX_BACK_RECORDS) {
			nextBackVector.removeElementAt(0);
		}
		Object obj = midp.getHashtable().get("iteration");
		if (obj != null) recordIteration = obj.toString();
	}

	/**
	 * The current record is pushed after the hashtable is set up and before the thread starts, so
	 * Back can return to it.
	 */
	public void executeNext(Integer aNextRecordId) {
		midp.getHashtable().remove("title");
		midp.getHashtable().put("recordId", aNextRecordId.toString());
		midp.getHashtable().put("next", "record.mobi");
		addFormToVector();
		Thread thread = new Thread(midp);
		thread.start();
	}
}
