/*
 * Text-entry screen shared by the title and data searches. Submitting at least two non-blank
 * characters clears the shared hashtable, stores the term, sets the subclass's getNext action,
 * drops the last form from the form list and starts the midp thread. Back goes Home.
 */
package mobi.selmedor;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import mobi.calnovan.ResourceBundle;

public abstract class SearchBaseForm extends MidpForm {

	/**
	 * Static, so the last submitted term outlives this form.
	 */
	static String searchString;

	public SearchBaseForm(String mobi, boolean useThread) {
		mobiString = mobi;
		isBack = useThread;
	}

	TextBox textField;

	abstract String getNext();
	abstract String getTitle();
	
	public void commandAction(int command) {
		if (inCommand) return;
		inCommand = true;
		if (command == SUBMIT) {
			// " a " trims to "a", whose length is 1, so an alert is shown. A longer term is stored
			// untrimmed.
			if (textField.getString().trim().length() < 2) {
				setAlert(ResourceBundle.get("min_search"),
						ResourceBundle.get("error"), midp.getDisplay().getCurrent());
				inCommand = false;
				return;
			} else {
				midp.getHashtable().clear();
				midp.getHashtable().put("search", textField.getString());
				searchString = textField.getString();
				midp.getHashtable().put("next", getNext());
				midp.getForms().removeElementAt(midp.getForms().size() - 1);
				Thread thread = new Thread(midp);
				thread.start();
			}
		}  else if (command == BACK) {
			// Back is handled as Home.
			super.commandAction(HOME);  // there is no back
		} else {
			super.commandAction(command);
		}
	}

	public void createForm() {
		textField = new TextBox(ResourceBundle.get("enter_text"), "",
				50, TextField.ANY);
		textField.addCommand(submitCommand);
		textField.addCommand(backCommand);
		textField.setCommandListener(this);
		// The one-time "noResults" flag shows an alert over the text box and returns before
		// setCurrent. Unless "empty" is present, the stored term is reset.
		if (midp.getHashtable().remove("noResults") != null) {
			setAlert(ResourceBundle.get("no_search_items_found"),ResourceBundle.get("confirm"), textField);
			return;
		} else if (midp.getHashtable().get("empty") == null) {
			searchString = "";
		}
		midp.getDisplay().setCurrent(textField);
	}
}
