/*
 * Base for the app's record stores. The constructor opens the store named by the subclass's
 * getStoreName, creating it if absent, and subclasses read and write through the shared
 * recordStore field. Each instance must be closed by its caller, and close swallows errors.
 * getError turns a store exception into a localized message, with a separate text for a full
 * device.
 */
package mobi.lorronia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import mobi.calnovan.ResourceBundle;

public abstract class MobiStore {

	RecordStore recordStore;

	/**
	 * openStore calls the abstract getStoreName while the superclass constructor runs, before
	 * subclass field initializers, so the name must not depend on instance fields.
	 */
	protected MobiStore() throws RecordStoreException {
		openStore();
	}

	abstract boolean isShared();

	abstract String getStoreName();

	private void openStore() throws RecordStoreException {
		recordStore = RecordStore.openRecordStore(getStoreName(), true);
	}

	public void close() {
		try {
			if (recordStore != null)
				recordStore.closeRecordStore();
		} catch (RecordStoreException e) {

		}
	}

	public void delete(RecordId id) throws RecordStoreException {
		recordStore.deleteRecord(id.getRecordStoreId());
	}

	/**
	 * The enumeration is not kept updated, so it walks the record ids that existed when it was
	 * built while each one is deleted.
	 */
	public void deleteAll() throws RecordStoreException {
		RecordEnumeration enumeration = getEnumeration();
		while (enumeration.hasNextElement()) {
			recordStore.deleteRecord(enumeration.nextRecordId());
		}
	}

	RecordEnumeration getEnumeration() throws RecordStoreNotOpenException {
		return recordStore.enumerateRecords(null, null, false);
	}

	public static String getError(RecordStoreException e) {
		if (e instanceof RecordStoreFullException)
			return ResourceBundle.get("device_is_full");
		return ResourceBundle.get("record_error");
	}

}
