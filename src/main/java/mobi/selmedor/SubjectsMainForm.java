/*
 * Paged menu of subjects, or of named records, loaded by run on a fresh visit into static vectors
 * with a static page counter. createForm either jumps straight to record.mobi when the response
 * already carries record data, or shows the current page. Choosing an entry starts the
 * server-supplied "next" action with either a subjectId or a recordId, depending on which list the
 * server sent.
 */
package mobi.selmedor;

import java.util.Hashtable;
import java.util.Vector;

import mobi.tormerix.MenuItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.TimeOutException;

public class SubjectsMainForm extends MidpForm implements Runnable {

	static String titleId;
	static Vector subjects;
	static Vector ids;
	static String next;
	static int iteration = 0;
	/**
	 * True when the server sent "names" instead of "subjects"; the ids are then record ids rather
	 * than subject ids.
	 */
	static boolean haveNames = false;
	
	public SubjectsMainForm(String mobi, boolean useThread) {
		mobiString = mobi;
		isBack = useThread;
	}

	public int getIteration() {
		return iteration;
	}

	public void run() {
		// A back visit keeps the cached lists and the current page.
		if (!isBack) {
			iteration = 0;
			String url = MobiStatic.createUrl(getMobiAction(), midp);
			Hashtable hashtable;
			GetData getData = new GetData();
			try {
				hashtable = getData.getDataHash(url, new String[] {"subjects", "ids", "footnote", "names"});
			} catch (Exception e) {
				handleError(e);
				return;
			}
			ids = (Vector)hashtable.remove("ids");
			subjects = (Vector)hashtable.remove("subjects");
			haveNames = false;
			// When both keys are missing, subjects stays null and haveNames is still true.
			if (subjects == null) {
				haveNames = true;
				subjects = (Vector)hashtable.remove("names");
			}
			// An empty response table does not replace the shared one.
			if (hashtable != null && hashtable.size() != 0)
				midp.setHashtable(hashtable);
			if (hashtable.get("next") != null)
				next = hashtable.get("next").toString();
		}
	}

	public void commandAction(int command) {
		if (inCommand) return;
		inCommand = true;
		if (command == SUBMIT) {
			handleCommand(menuItem.getSelection());
		} else {
			super.commandAction(command);
		}
	}

	public void handleCommand(int selection) {
		// Index 9 of a full ten-entry menu advances the page and reopens this form instead of
		// choosing an entry.
		if ((menuItem.menuSize() == 10) && (selection == 9)) {
			iteration += 1;
			midp.nextForm(getMobiAction());
		} else {
			if (selection >= menuItem.menuSize()) {
				inCommand = false;
				menuItem.cancelAction();
				return;
			}
			// This converts the on-page index to a position in ids: entry 4 on page 1 becomes 4 +
			// RECORDS_TO_SHOW.
			int selected = selection + (iteration * RECORDS_TO_SHOW);
			// Leftover paging and title keys are cleared so that they do not travel to the next
			// action.
			midp.getHashtable().remove("iteration");
			midp.getHashtable().remove("title");
			midp.getHashtable().remove("recordsLeft");
			midp.getHashtable().put("next", next);
			midp.getHashtable().put(haveNames ? "recordId" : "subjectId", ids.elementAt(selected));
			Thread thread = new Thread(midp);
			thread.start();
		}
	}

	public String getMobiAction() {
		return "subjectsMain.mobi";
	}

	public void createForm() {
		if (!runDataThread(this)) {
			handleError(new TimeOutException(14));
		}
		if (handledError) return;
		// A response that already carries "data" skips the menu and opens the record directly.
		if (midp.getHashtable().get("data") != null) {
			midp.setJumpedFlag();
			midp.getHashtable().put("next", "record.mobi");
			Thread thread = new Thread(midp);
			thread.start();
			return;
		}
		String[] array = processVector(subjects, iteration);
		menuItem = new MenuItem(array, this);
		menuItem.addCommand(submitCommand);
		menuItem.addCommand(backCommand);
		menuItem.setCommandListener(this);
		midp.getDisplay().setCurrent(menuItem);
	}

	public void decrementIteration() {
		iteration -= 1;
	}

	public void incrementIteration() {
		iteration += 1;
	}
}
