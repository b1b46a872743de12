/*
 * Paged list of search results. On a fresh visit run fetches parallel "ids" and "names" vectors
 * into static fields and resets the page counter. On a back visit it reuses them. createForm shows
 * the current page, or, when nothing was found, sends the user back to the search action with a
 * "noResults" flag. Choosing an entry opens record.mobi with that entry's id.
 */
package mobi.selmedor;

import java.util.Hashtable;
import java.util.Vector;

import mobi.tormerix.MenuItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.TimeOutException;

public abstract class SearchBaseResults extends MidpForm implements Runnable {

	/**
	 * ids and names are parallel: the id at a position belongs to the name at the same position.
	 * Both are static so page changes keep them.
	 */
	static Vector ids;
	static Vector names;
	static int iteration = 0;

	public SearchBaseResults(String mobi, boolean useThread) {
		mobiString = mobi;
		isBack = useThread;
	}

	public int getIteration() {
		return iteration;
	}
	
	abstract String getAction();

	public void run() {
		// isBack is true on page changes, so the cached vectors and the current page are kept.
		if (!isBack) {
			iteration = 0; 
			String url = MobiStatic.createUrl(getAction(), midp);
			Hashtable hashtable;
			GetData getData = new GetData();
			try {
				hashtable = getData.getDataHash(url, new String[] {"ids", "names"});
			} catch (Exception e) {
				handleError(e);
				return;
			}
			ids = (Vector)hashtable.remove("ids");
			names = (Vector)hashtable.remove("names");
			midp.setHashtable(getData.getHashtable());
		}
	}

	public void commandAction(int command) {
		if (inCommand) return;
		inCommand = true;
		if (command == SUBMIT) {
			handleCommand(menuItem.getSelection());
		} else if (command == BACK && iteration == 0) {
			super.commandAction(HOME);
		} else if (command == BACK && iteration != 0) {
			iteration -= 1;
			midp.nextForm(getNext());
		} else {
			super.commandAction(command);
		}
	}

	public void handleCommand(int selection) {
		// Index 9 of a full ten-entry menu triggers nextIteration rather than opening an entry.
		if ((menuItem.menuSize() == 10) && (selection == 9)) {
			nextIteration();
		} else {
			if (selection >= menuItem.menuSize()) {
				inCommand = false;
				menuItem.cancelAction();
				return;
			}
			midp.getHashtable().clear();
			// This converts the on-page index to a position in the full list: entry 3 on page 2
			// maps to 3 + 2 * RECORDS_TO_SHOW.
			int selected = selection + (iteration * RECORDS_TO_SHOW);
			String id = (String)ids.elementAt(selected);
			midp.getHashtable().put("recordId", id);
			midp.getHashtable().put("next", "record.mobi");
			Thread thread = new Thread(midp);
			thread.start();
		}
	}

	abstract String getNext();

	public void createForm() {
		if (!runDataThread(this)) {
			handleError(new TimeOutException(10));
		}
		if (handledError) return;
		// Null ids mean the fetch returned no results, so control jumps back to the search action
		// with the flag that SearchBaseForm turns into an alert.
		if (ids == null) {
			midp.getHashtable().put("next", getAction());
			midp.getHashtable().put("noResults", "true");
			midp.setJumpedFlag();
			Thread thread = new Thread(midp);
			thread.start();
			return;
		}
		String[] array = processVector(names, iteration);
		menuItem = new MenuItem(array, this);
		menuItem.setScreenTitle(ResourceBundle.get("search_results"));
		menuItem.addCommand(submitCommand);
		menuItem.addCommand(backCommand);
		menuItem.setCommandListener(this);
		midp.getDisplay().setCurrent(menuItem);
	}

	public void decrementIteration() {
		iteration -= 1;
	}

}
