/*
 * Shows a paged list of custom categories for the current title and opens search results for the
 * chosen one. On a fresh visit, getData resets paging, puts the locale and current title id into
 * the shared hashtable, fetches "customCategory.mobi" and keeps its "list" and "ids" in static
 * fields. A back visit reuses those stored lists. The chosen entry's id goes out as
 * "customRecordId" to "searchDataResults.mobi".
 */
package mobi.selmedor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import mobi.tormerix.MenuItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.MobiIoException;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.ResponseCodeException;
import mobi.calnovan.ServerException;
import mobi.calnovan.WrongTypeException;

import org.xmlpull.v1.XmlPullParserException;

public class CustomCategoryForm extends MidpForm {

	/**
	 * Zero-based page index kept across instances so a back visit returns to the same page.
	 */
	static int iteration = 0;

	static String titleId;
	static Vector custom;
	static Vector ids;

	public CustomCategoryForm(String mobiPage,boolean isBack) {
		mobiString = mobiPage;
		this.isBack = isBack;
	}

	public int getIteration() {
		return iteration;
	}

	public void createForm() {

		try {
			getData();
		} catch (Exception e) {
			handleError(e);
			return;
		}

		String[] array = processVector(custom, iteration);

		menuItem = new MenuItem(array, this);

		menuItem.addCommand(submitCommand);
		menuItem.addCommand(backCommand);
		menuItem.setCommandListener(this);

		midp.getDisplay().setCurrent(menuItem);

	}

	public void getData() throws ServerException, IOException,
			ResponseCodeException, XmlPullParserException, MobiIoException, WrongTypeException {

		if (!isBack) {

			iteration = 0;
			// locale and titleId are put into the shared table before createUrl, which is given
			// midp, builds the request.
			final String locale = ResourceBundle.get("locale");
			midp.getHashtable().put("locale", locale);
			midp.getHashtable().put("titleId", midp.getTitle().getId());

			final String url = MobiStatic.createUrl(
					"customCategory.mobi", midp);

			GetData getData = new GetData();

			Hashtable hashtable = getData.getDataHash(url, new String[] {
					"list", "ids" });
			ids = (Vector) hashtable.remove("ids");
			custom = (Vector) hashtable.remove("list");
			
			if (hashtable != null && hashtable.size() != 0) {
				midp.setHashtable(hashtable);
			}

			if (!midp.getHashtable().get("type").equals("browse.mobi")) {
			}
		}
	}

	public void decrementIteration() {
		iteration--;
	}
	
	/**
	 * Any call acts as a submit of the current selection; the argument is not used.
	 */
	public void handleCommand(int priority){
		commandAction(SUBMIT);
	}

	public void commandAction(int priority) {

		if (inCommand)
			return;
		inCommand = true;

		if (priority == SUBMIT) {

			final int selected = menuItem.getSelection();

			// A full ten-entry menu uses index 9 as the next-page entry and reloads this action
			// with the higher iteration.
			if (menuItem.menuSize() == 10 && selected == 9) {

				iteration++;
				midp.nextForm(getMobiAction());

			} else {
				
				if(selected >= menuItem.menuSize()){inCommand = false;menuItem.cancelAction();return;}

				midp.getHashtable().remove("type");
				midp.getHashtable().put("customRecordId",
						ids.elementAt(selected + (iteration * RECORDS_TO_SHOW)));
				midp.getHashtable().put("next", "searchDataResults.mobi");

				Thread t = new Thread(midp);
				t.start();
			}

		} else {
			super.commandAction(priority);
		}
	}

	public String getMobiAction() {
		return "customCategory.mobi";
	}

	public void incrementIteration() {
		iteration++;
	}

}
