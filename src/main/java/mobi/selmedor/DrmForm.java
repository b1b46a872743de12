/*
 * Lets the user enter a license key of exactly DRM_SIZE characters and activates it. On submit,
 * commandAction starts run on a new thread. run sends the key and device platform to
 * "drmActivate.mobi", stores the returned "drm" string in the DRM record store, reloads the titles
 * and starts the midp thread. A failure at any of these steps stops the flow before the midp
 * thread starts.
 */
package mobi.selmedor;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import mobi.lorronia.DrmRecordStore;
import mobi.lorronia.MobiStore;
import mobi.calnovan.GetData;
import mobi.calnovan.ResourceBundle;

public class DrmForm extends MidpForm implements Runnable {

	public static final int DRM_SIZE = 12;
	private TextField textField;

	public DrmForm(String mobiPage) {
		mobiString = mobiPage;
	}

	/**
	 * Clearing first means only drmCode and platform go with the activation request.
	 */
	public void run(){
		midp.getHashtable().clear();
		midp.getHashtable().put("drmCode", textField.getString());
		midp.getHashtable().put("platform", System.getProperty("microedition.platform"));

		GetData getData = null;
		try {
			getData = getHttpData("drmActivate.mobi");
		} catch (Exception e) {
			handleError(e);
			return;
		}
		
		String drm = (String)getData.getHashtable().get("drm");

		DrmRecordStore recordStore = null;
		try {
			recordStore = new DrmRecordStore();
			recordStore.add(drm);
		} catch (RecordStoreException e) {
			midp.getHashtable().put("errorMessage", MobiStore.getError(e));
			handleError();
			return;
		} finally {
			if (recordStore != null)
				recordStore.close();
		}

		try {
			if (!getTitlesDrm()) {
				return;
			}
		} catch (Exception e) {
			handleError(e);
			return;
		}
		
		nextForm(null);
	}

	public synchronized void commandAction(int priority) {
		if (inCommand)
			return;
		inCommand = true;
		String drm = textField.getString();

		if (priority == 0) {

			// The field already caps input at DRM_SIZE, so this refuses shorter keys; inCommand is
			// cleared so the user can fix the key and submit again.
			if (drm.length() != DRM_SIZE) {
				inCommand = false;
				return;
			}

			Thread t = new Thread(this);
			t.start();

		}
		super.commandAction(priority);
	}

	public void createForm() {

		Form frm = new Form(ResourceBundle.get("license_key"));

		textField = new TextField(ResourceBundle.get("enter_drm_key", ""
				+ DRM_SIZE), "", DRM_SIZE, TextField.ANY);

		frm.append(textField);

		frm.addCommand(submitCommand);
		frm.addCommand(mainMenuCommand);
		frm.setCommandListener(this);

		midp.getDisplay().setCurrent(frm);
	}

	public String getMobiAction() {
		return null;
	}

	/**
	 * With null, as run passes, "next" is not set here and the midp thread uses the hashtable as
	 * it stands.
	 */
	void nextForm(String mobiForm) {

		if (mobiForm != null) {
			midp.getHashtable().put("next", "menu.mobi");
		}

		Thread t = new Thread(midp);
		t.start();
	}
}
