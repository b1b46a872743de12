package mobi.lorronia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * The DRMs the user holds, one record each.
 */
public class DrmRecordStore extends MobiStore {

	public DrmRecordStore() throws RecordStoreException {
		super();
	}

	public void add(String drmString) throws RecordStoreException {
		byte[] bytes = drmString.getBytes();
		recordStore.addRecord(bytes, 0, bytes.length);
	}

	/**
	 * The stored DRMs joined by commas, as sent in the drms request value; "" when none is stored
	 * or the store cannot be read.
	 */
	public String getAllString() {
		StringBuffer drms = new StringBuffer();
		try {
			RecordEnumeration enumeration = getEnumeration();
			while (enumeration.hasNextElement()) {
				if (drms.length() > 0)
					drms.append(',');
				drms.append(new String(enumeration.nextRecord()));
			}
		} catch (RecordStoreException e) {
		}
		return drms.toString();
	}

	boolean isShared() {
		return false;
	}

	String getStoreName() {
		return "drm";
	}
}
