/*
 * Shows a paged list of categories from the server's "categories.mobi" and moves on to the page
 * the server names. createForm runs run on a data thread. On a fresh visit, run resets paging and
 * stores the lists in static fields, which keep their values so a back visit redraws without
 * fetching. If the response carries "data", the list is skipped and the midp thread goes straight
 * to "record.mobi". Choosing an entry puts its id under "nameId" or "categoryId" and follows the
 * server's "next".
 */
package mobi.selmedor;

import java.util.Hashtable;
import java.util.Vector;

import mobi.tormerix.MenuItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.TimeOutException;

public class CategoryForm extends MidpForm implements Runnable {

	static int iteration = 0;

	static String titleId;
	static Vector ids = null;
	static Vector vector;
	static String next;
	static String subjectId;
	static String categoryId;
	/**
	 * True when the server sent "names" (ids go under "nameId"), false when it sent "categories"
	 * (ids go under "categoryId"); "names" wins if both are present.
	 */
	static boolean useName = false;

	/**
	 * Set by run when the response has "data"; it tells createForm to hand over to the midp thread
	 * instead of building the menu.
	 */
	boolean redirect = false;

	public CategoryForm(String mobiPage, boolean isBack) {
		mobiString = mobiPage;
		this.isBack = isBack;
	}

	public int getIteration() {
		return iteration;
	}

	public void run() {

		if (!isBack) {

			iteration = 0;

			String url = MobiStatic.createUrl("categories.mobi", midp);

			GetData getData = new GetData();

			Hashtable hashtable;

			try {
				hashtable = getData.getDataHash(url, new String[] {
						"categories", "ids", "names", "footnote" });

			} catch (Exception e) {
				handleError(e);
				return;
			}
			// A null or empty response leaves the previous shared hashtable in place.
			if (hashtable != null && hashtable.size() != 0) {
				midp.setHashtable(hashtable);
			}

			if (midp.getHashtable().get("data") != null) {
				midp.getHashtable().put("next", "record.mobi");
				midp.setJumpedFlag();
				redirect = true;
			} else {
				
				ids = (Vector) hashtable.remove("ids");
				
				if (hashtable.containsKey("names")) {
					vector = (Vector) hashtable.remove("names");
					useName = true;
				} else if (hashtable.containsKey("categories")) {
					vector = (Vector) hashtable.remove("categories");
					useName = false;
				}
				next = hashtable.get("next").toString();

				// Both ids are reset to null when absent, so values from an earlier visit don't
				// carry over.
				if (hashtable.get("categoryId") != null)
					categoryId = hashtable.get("categoryId").toString();
				else
					categoryId = null;

				if (hashtable.get("subjectId") != null)
					subjectId = hashtable.get("subjectId").toString();
				else
					subjectId = null;
			}
		}
	}

	public void commandAction(int priority) {

		if (inCommand)
			return;
		inCommand = true;
		if (priority == SUBMIT) {

			handleCommand(menuItem.getSelection());

		} else {
			super.commandAction(priority);
		}

	}

	public void handleCommand(int selection) {
		// A full ten-entry menu uses index 9 to advance a page; nextForm then reloads this same
		// action with the higher iteration.
		if (menuItem.menuSize() == 10 && selection == 9) {

			iteration++;
			midp.nextForm(getMobiAction());

		} else {

			if(selection >= menuItem.menuSize()){inCommand = false;menuItem.cancelAction();return;}
			
			// Example: selection 2 on page 1 picks ids entry 2 + RECORDS_TO_SHOW.
			int selected = selection + (iteration * RECORDS_TO_SHOW);

			if (subjectId != null)
				midp.getHashtable().put("subjectId", subjectId);

			if (useName) {
				// Removing categoryId keeps an earlier category choice from being sent along with
				// a name selection.
				midp.getHashtable().remove("categoryId");
				midp.getHashtable().put("nameId", ids.elementAt(selected));
			} else
				midp.getHashtable().put("categoryId", ids.elementAt(selected));

			midp.getHashtable().put("next", next);
			// These keys are dropped so the previous list's paging and breadcrumb values are not
			// carried into the next page.
			midp.getHashtable().remove("iteration");
			midp.getHashtable().remove("listSize");
			midp.getHashtable().remove("recordsLeft");
			midp.getHashtable().remove("breadCrumb");

			Thread t = new Thread(midp);
			t.start();
		}

	}

	public String getMobiAction() {
		return "categories.mobi";
	}

	public void createForm() {

		// If the data thread doesn't finish, a timeout error is reported, and handledError then
		// stops the form from being built.
		if (!runDataThread(this))
			handleError(new TimeOutException(11));

		if (handledError)
			return;

		if (redirect) {
			Thread t = new Thread(midp);
			t.start();
			return;
		}

		String[] array = processVector(vector, iteration);

		menuItem = new MenuItem(array, this);

		menuItem.addCommand(submitCommand);
		menuItem.addCommand(backCommand);
		menuItem.setCommandListener(this);

		midp.getDisplay().setCurrent(menuItem);
	}

	public void decrementIteration() {
		iteration--;
	}

	public void incrementIteration() {
		iteration++;
	}

}
