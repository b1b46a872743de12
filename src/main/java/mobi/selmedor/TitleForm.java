/*
 * Menu of titles loaded by run only when the inherited title list is empty. When the "auto_drm"
 * key begins with the "carrier" value, titles are fetched with that key. Otherwise an
 * AutoDrmRecordStore is opened, refreshed when it needs an update, and the titles come from
 * getTitlesDrm. createForm shows an error when any DRM has expired or is invalid, selects the only
 * title without a menu, or shows a paged list. Choosing a title sets it and starts the static
 * "next" action.
 */
package mobi.selmedor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import mobi.lorronia.AutoDrmRecordStore;
import mobi.lorronia.Titles;
import mobi.tormerix.MenuItem;
import mobi.calnovan.MobiIoException;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.ResponseCodeException;
import mobi.calnovan.ServerException;
import mobi.calnovan.TimeOutException;
import mobi.calnovan.WrongTypeException;

import org.xmlpull.v1.XmlPullParserException;

public class TitleForm extends MidpForm implements Runnable {

	static int iteration = 0;
	/**
	 * Action started after a title is chosen, both from the menu and by automatic selection.
	 */
	static String next = "mainPage1.mobi";


	public static void resetIteration() {
		iteration = 0;
	}

	public int getIteration() {
		return iteration;
	}

	public void run() {
		// Titles already held are reused, so no fetch is made.
		if ((TitleForm.titles == null) || (TitleForm.titles.size() == 0)) {
			String drmKey = ResourceBundle.getNull("auto_drm");
			String carrier = ResourceBundle.getNull("carrier");
			// When no carrier is configured, the record-store path is taken.
			if (carrier != null && drmKey.startsWith(carrier)) {
				try {
					this.getTitles(drmKey);
				} catch (Exception e) {
					handleError(e);
					return;
				}
			} else {
				AutoDrmRecordStore autoDrmStore;
				try {
					autoDrmStore = new AutoDrmRecordStore();
				} catch (RecordStoreException e) {
					// If the store cannot be opened, run returns without reporting an error, and
					// createForm goes on with whatever titles exist.
					return;
				}
				if (autoDrmStore.needUpdate()) {
					// A false result from getAutoDrm stops loading before the titles are
					// requested.
					if (!getAutoDrm(autoDrmStore.getDrmKey())) return;
				}
				try {
					getTitlesDrm();
				} catch (Exception e) {
					handleError(e);
					return;
				}
			}
		}
	}

	public void commandAction(int command) {
		if (command == SUBMIT) {
			handleCommand(menuItem.getSelection());
		} else {
			super.commandAction(command);
		}
	}

	public void handleCommand(int selection) {
		if ((menuItem.menuSize() == 10) && (selection == 9)) {
			nextIteration();
		} else {
			if (selection >= menuItem.menuSize()) {
				inCommand = false;
				menuItem.cancelAction();
				return;
			}
			// This maps the on-page index to the full title list, as in the other paged menus: the
			// selection plus the page times RECORDS_TO_SHOW.
			int selected = selection + (iteration * RECORDS_TO_SHOW);
			Titles title = (Titles)TitleForm.titles.elementAt(selected);
			setTitle(title);
			midp.getHashtable().put("next", next);
			Thread thread = new Thread(midp);
			thread.start();
		}
	}

	public void createForm() {
		String errorString = null;
		if (!runDataThread(this)) {
			handleError(new TimeOutException(8));
		} 

		if (handledError) return;

		mobiString = "titles.mobi";
		Vector names = new Vector();

		// Expired DRM takes precedence over invalid DRM. In either case the menu is built from the
		// empty name list and carries only the error and Main Menu.
		if (expired != null && expired.size() != 0) {
			errorString = ResourceBundle.get("drm_expired");
		} else if (invalid != null && invalid.size() != 0) {
			errorString =  ResourceBundle.get("drm_invalid");
		} else {
			Titles title;
			for (int i = 0; i < titles.size(); i++) {
				title = (Titles)titles.elementAt(i);
				names.addElement(title.getName());
			}
			// With exactly one title, it is set and the next action starts without showing a menu.
			if (names.size() == 1) {
				midp.getHashtable().put("next", next);
				midp.setTitle((Titles)titles.elementAt(0));
				Thread thread = new Thread(midp);
				thread.start();
				return;
			} 
			isBundled = 1;
		}

		String[] array = this.processVector(names, iteration);
		menuItem = new MenuItem(array, this);

		if (errorString != null) {
			menuItem.setError(ResourceBundle.get("error"));
			menuItem.setAppError(errorString);
			menuItem.addCommand(mainMenuCommand);
		} else {
			menuItem.addCommand(submitCommand);
			// The first page offers Main Menu and later pages offer Back.
			if (iteration == 0) {
				menuItem.addCommand(mainMenuCommand);
			} else {
				menuItem.addCommand(backCommand);
			}

		}
		menuItem.setCommandListener(this);
		midp.getDisplay().setCurrent(menuItem);
	}

	public void decrementIteration() {
		iteration -= 1;
	}

	/**
	 * Loads data only through checkAndGetDrm and passes on its checked exceptions.
	 */
	public void getData() throws ServerException, IOException, RecordStoreException, ResponseCodeException, XmlPullParserException, WrongTypeException, MobiIoException {
		this.checkAndGetDrm();
	}

	public String getMobiAction() {
		return "titles.mobi";
	}

	public void incrementIteration() {
		iteration += 1;
	}

}
