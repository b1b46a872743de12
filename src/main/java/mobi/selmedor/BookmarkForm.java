/*
 * Screen for saving the current record as a named bookmark. createForm shows a text field
 * prefilled with the shared hashtable's "title". On submit, commandAction checks that the trimmed
 * name is at least two characters and not already used. It then stores the current title id, the
 * hashtable's "recordId" and the name, and starts the midp thread back to "record.mobi". Back goes
 * through a fresh RecordForm when RecordForm has pending back history.
 */
package mobi.selmedor;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import mobi.lorronia.Bookmark;
import mobi.lorronia.BookmarkRecordStore;
import mobi.lorronia.MobiStore;
import mobi.calnovan.ResourceBundle;

public class BookmarkForm extends MidpForm {

	private TextField textComponent;

	public BookmarkForm(String mobiPage) {
		mobiString = mobiPage;
	}

	/**
	 * inCommand blocks a second command while one is in progress; every early return clears it so
	 * the form responds again.
	 */
	public void commandAction(int priority) {
		if (inCommand)
			return;
		inCommand = true;
		if (priority == SUBMIT) {

			// A name like " a " trims to one character and is refused; the form is rebuilt
			// carrying the "min_search" message under "empty".
			if (textComponent.getString().trim().length() <2) {
				midp.getHashtable().put("empty",
						ResourceBundle.get("min_search"));
				commandVector.removeAllElements();
				constantVector.removeAllElements();
				createForm();
				inCommand = false;
				return;
			}

			String recordId = midp.getHashtable().get("recordId").toString();
			String titleIdStr = midp.getTitle().getId();
			
			BookmarkRecordStore recordStore = null;
			try {
				recordStore = new BookmarkRecordStore();

				Vector vector = recordStore.get();
				for (int i = 0; i < vector.size(); i++) {
					Bookmark bookmark = (Bookmark) vector.elementAt(i);
					// The comparison uses the untrimmed text and is case-sensitive, so "News" and
					// "News " count as different names.
					if (bookmark.getName().equals(textComponent.getString())){
						// When "record.mobi" is on top of the form stack, "bookmark.mobi" is
						// pushed so the removal after the alert pops that entry instead of the
						// record page.
						if (midp.getForms().elementAt(
								midp.getForms().size() - 1).equals("record.mobi")) {
							midp.getForms().insertElementAt(
									"bookmark.mobi",
									midp.getForms().size());
						}
						setAlert(ResourceBundle.get("bookmark_not_unique"),ResourceBundle.get("error"),midp.getDisplay().getCurrent());
						midp.getForms().removeElement(midp.getForms().lastElement());
						inCommand = false;
						return;
					}
				}
				
				recordStore.add(titleIdStr, recordId, textComponent.getString());
			} catch (RecordStoreException e) {
				// Not saved: the form stays, with the store's message.
				setAlert(MobiStore.getError(e),ResourceBundle.get("error"),midp.getDisplay().getCurrent());
				inCommand = false;
				return;
			} finally {
				if (recordStore != null)
					recordStore.close();
			}
			
			// Both keys are set only after a successful save and tell the midp thread to reopen
			// the record page.
			midp.getHashtable().put("next", "record.mobi");
			midp.getHashtable().put("backToRecord", "backToRecord");
			Thread t = new Thread(midp);
			t.start();
		} else {
			if (priority == 108)
				priority = BACK;
			// With back history pending in RecordForm, going back is handed to a fresh RecordForm
			// as its Back command instead of the base handling.
			if (RecordForm.nextBackVector != null && RecordForm.nextBackVector.size() > 0) {
				RecordForm recordForm = new RecordForm("record.mobi",true);
				recordForm.setMidp(midp);
				recordForm.commandAction(BACK);
				return;
			}
			super.commandAction(priority);
		}
	}

	public String getMobiAction() {
		return null;
	}

	public void createForm() {

		textComponent = new TextField(ResourceBundle.get("bookmarks"), "", 100,
				TextField.ANY);

		String title = midp.getHashtable().get("title").toString();

		Form frm = new Form(title);

		textComponent.setString(title);
		frm.append(textComponent);

		frm.addCommand(submitCommand);
		frm.addCommand(backCommand);
		frm.setCommandListener(this);

		midp.getDisplay().setCurrent(frm);
	}

}
