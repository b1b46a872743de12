/*
 * Keeps a device record store named "auto_drm" that holds one raw-byte record per DRM string, used
 * to check whether the resource bundle's "auto_drm" key is already stored. needUpdate reads that
 * key into drmKey, and getDrmKey then returns it, so needUpdate must be called first.
 */
package mobi.lorronia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

import mobi.calnovan.ResourceBundle;

public class AutoDrmRecordStore extends MobiStore {

	String drmKey;

	public AutoDrmRecordStore() throws RecordStoreException {
		super();
	}

	public String getDrmKey() {
		return drmKey;
	}

	/**
	 * Returns false when no key is configured or the store can't be read, so a read failure never
	 * triggers an update.
	 */
	public boolean needUpdate() {
		drmKey = ResourceBundle.getNull("auto_drm");
		if (drmKey == null)
			return false;
		try {
			return !haveAutoDrm(drmKey);
		} catch (RecordStoreException e) {
			return false;
		}
	}

	public void add(String drmString) throws RecordStoreException {
		byte[] bytes = drmString.getBytes();
		recordStore.addRecord(bytes, 0, bytes.length);
	}

	/**
	 * Linear scan that decodes each record with the platform default charset, the same one add
	 * encodes with; matching is exact and case-sensitive.
	 */
	public boolean haveAutoDrm(String autoDrm) throws RecordStoreException {
		RecordEnumeration enumeration = getEnumeration();
		String key;
		while (enumeration.hasNextElement()) {
			key = new String(enumeration.nextRecord());
			if (key.equals(autoDrm))
				return true;
		}
		return false;
	}

	boolean isShared() {
		return false;
	}

	String getStoreName() {
		return "auto_drm";
	}

}
