/*
 * Lists saved bookmarks by name, paged by the static iteration counter, and opens the chosen
 * bookmark's record. createForm loads the bookmarks, plus the titles when none are loaded. If the
 * current page is empty and is not the first, it steps back a page and rebuilds. Choosing an entry
 * finds its title in titles, makes it current and starts the midp thread on "record.mobi".
 * Deleting takes two presses: a confirmation, then the delete. iteration and bookmarks_command are
 * static, so they outlive each form until resetIteration.
 */
package mobi.selmedor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import mobi.lorronia.AutoDrmRecordStore;
import mobi.lorronia.Bookmark;
import mobi.lorronia.BookmarkRecordStore;
import mobi.lorronia.Titles;
import mobi.tormerix.MenuItem;
import mobi.calnovan.MobiIoException;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.ResponseCodeException;
import mobi.calnovan.ServerException;
import mobi.calnovan.WrongTypeException;

import org.xmlpull.v1.XmlPullParserException;

public class BookmarksForm extends MidpForm {

	/**
	 * Zero-based page index shared by all instances; an entry's index in vector is its on-screen
	 * selection + iteration * RECORDS_TO_SHOW.
	 */
	static int iteration = 0;
	Vector vector;
	String []array;
	static String next;

	public static void resetIteration() {
		iteration = 0;
	}

	public BookmarksForm(String mobiPage,boolean isBack) {
		mobiString = mobiPage;
		this.isBack = isBack;
	}

	public int getIteration() {
		return iteration;
	}
	
	/**
	 * True while the delete confirmation is showing; the second delete press or No clears it.
	 */
	public static boolean bookmarks_command = false;

	public void commandAction(int priority) {
		if(menuItem.getSelection() > array.length){inCommand = false;return;}
		if (priority == SUBMIT) {
			
			handleCommand(menuItem.getSelection());

		} else if (priority == DELETE || priority == YES) {
			
			// first press asks for confirmation, second press deletes
			if(!menuItem.alertShown){
				bookmarks_command = true;
				menuItem.alertShown = true;
				menuItem.setAnyKeyChild();
				menuItem.isPopUp = false;
				this.clearCommands();
				this.addWarningCommands();
				menuItem.callPaints();
				return;
			}
				
			bookmarks_command = false;
				// Example: selection 3 on page 2 (iteration 2) deletes vector entry 3 + 2 *
				// RECORDS_TO_SHOW.
				int selection = menuItem.getSelection() + iteration * RECORDS_TO_SHOW;

				Bookmark bookmark = (Bookmark) vector.elementAt(selection);
				BookmarkRecordStore recordStore = null;
				try {
					recordStore = new BookmarkRecordStore();

					// Store errors are ignored and the list is reloaded either way, so a failed
					// delete shows the bookmark again.
					recordStore.delete(bookmark);

				} catch (RecordStoreException e) {
				} finally {
					if (recordStore != null)
						recordStore.close();
				}
				midp.getHashtable().put("next", "bookmarks.mobi");
				Thread t = new Thread(midp);
				t.start();
		} else if(priority == NO){
			// No cancels the delete confirmation and restores the normal commands.
			menuItem.alertShown = false;
			bookmarks_command = false;
			
			inCommand = false;
			this.clearWarningCommands();
			this.addCommands();
			menuItem.callPaints();
			
		} else{
			super.commandAction(priority);
		}
	}

	public void handleCommand(int selection) {
		// A full menu of ten entries uses index 9 as the move to the next page rather than a
		// bookmark.
		if (menuItem.menuSize() == 10 && selection == 9) {

			nextIteration();

		} else {
			
			if(selection >= array.length){inCommand = false;menuItem.cancelAction();return;}
			
			int selected = selection
					+ (iteration * RECORDS_TO_SHOW);

			Bookmark bookmark = (Bookmark) vector.elementAt(selected);
			// Titles are needed to resolve the bookmark. A carrier-prefixed auto_drm key loads
			// titles for that key directly. Otherwise the auto-DRM store is checked, getAutoDrm
			// runs once for a key not yet stored (a false result ends the selection), and then
			// titles are loaded by DRM.
			if (titles == null || titles.size() == 0) {
				String drmKey = ResourceBundle.getNull("auto_drm");
				String carrier = ResourceBundle.getNull("carrier");
				if (carrier != null && drmKey != null && drmKey.startsWith(carrier)) {
					try {
						getTitles(drmKey);
					} catch (Exception e) {
						handleError(e);
						return;
					}
				} else {
					AutoDrmRecordStore autoDrm = null;
					try {
						autoDrm = new AutoDrmRecordStore();
					} catch (RecordStoreException e) {
						return;
					}
					if (autoDrm.needUpdate()) {
						if (!getAutoDrm(autoDrm.getDrmKey()))
							return;
					}
					try {
						getTitlesDrm();
					} catch (Exception e) {
						handleError(e);
						return;
					}
				}
			}
			Titles title = null;
			// There is no break, so the last title with a matching id wins. With no match, the
			// bookmark's title is not among the user's titles: an alert says so.
			for (int i = 0; i < titles.size(); i++) {
				Titles t = (Titles) titles.elementAt(i);
				if (t.getId().equals(bookmark.getTitleId()))
					title = t;
			}
			if (title == null) {
				setAlert(ResourceBundle.get("bookmark_title_missing"), ResourceBundle.get("error"), menuItem);
				inCommand = false;
				menuItem.cancelAction();
				return;
			}
			
			setTitle(title);
			
			// The table is cleared so only recordId, titleId and next reach the record page.
			midp.getHashtable().clear();
			midp.getHashtable().put("recordId", bookmark.getRecordId());
			midp.getHashtable().put("titleId", title.getId());
			midp.getHashtable().put("next", "record.mobi");

			Thread thread = new Thread(midp);
			thread.start();
		}
	}
	
	private void addCommands() {
		menuItem.addCommand(submitCommand);
		menuItem.addCommand(mainMenuCommand);
	}

	public void createForm() {
		try {
			getData();
		} catch (Exception e) {
			handleError(e);
			return;
		}

		Vector names = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			Bookmark t = (Bookmark) vector.elementAt(i);
			names.addElement(t.getName());
		}

		array = processVector(names, iteration);

		menuItem = new MenuItem(array, this);

		// Happens when a deletion empties the last page. With iteration 2 and nothing left on that
		// page, iteration drops to 1 and createForm runs again, repeating until a page has entries
		// or iteration reaches 0.
		if ((array == null || array.length == 0) && iteration != 0) {

			decrementIteration();
			createForm();

		} else {

			if (array == null || array.length == 0) {
				menuItem.setError(ResourceBundle.get("no_bookmarks"));
			}else{
				addCommands();
				menuItem.setConfirmMessage(ResourceBundle.get("delete_confirm"));
			}
			
			menuItem.setScreenTitle(ResourceBundle.get("bookmarks"));
			
			// The first page offers the main menu, and later pages offer Back.
			if (iteration == 0) {
				menuItem.addCommand(mainMenuCommand);
			} else {
				menuItem.addCommand(backCommand);
			}
			menuItem.setCommandListener(this);
			midp.getDisplay().setCurrent(menuItem);
		}
	}

	/**
	 * Bookmarks are reread on every build, and the store is closed even if get throws.
	 */
	public void getData() throws RecordStoreException, ServerException,
			IOException, ResponseCodeException, XmlPullParserException,
			MobiIoException, WrongTypeException {

		BookmarkRecordStore recordStore = new BookmarkRecordStore();
		try {
			vector = recordStore.get();
		} finally {
			recordStore.close();
		}

		if (titles == null || titles.size() == 0)
			getTitlesDrm();

	}

	public void decrementIteration() {
		iteration--;
	}

	public String getMobiAction() {
		return "bookmarks.mobi";
	}

	public void incrementIteration() {
		iteration++;
	}

}
