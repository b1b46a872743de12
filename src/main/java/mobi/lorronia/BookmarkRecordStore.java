/*
 * Keeps bookmarks in a record store, one record each holding three modified-UTF strings written in
 * order: title id, record id, name. add serialises them with a DataOutputStream and appends a
 * record; get reads every enumerated record back in that same order and wraps it, with its record
 * id, in a Bookmark. The write order in add and the read order in get must stay matched.
 */
package mobi.lorronia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * The bookmarks, one record each holding the title id, record id and name.
 */
public class BookmarkRecordStore extends MobiStore {

	public BookmarkRecordStore() throws RecordStoreException {
		super();
	}

	/**
	 * All bookmarks, in the order the record store enumerates them.
	 */
	public Vector get() throws RecordStoreException {
		Vector bookmarks = new Vector();
		RecordEnumeration enumeration = getEnumeration();
		try {
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(id)));
				// Java evaluates arguments left to right, so the three readUTF calls take the
				// strings in the order add wrote them; the enumeration's record id becomes the
				// bookmark's record store id, which is what a later delete needs.
				bookmarks.addElement(new Bookmark(id, in.readUTF(), in.readUTF(), in.readUTF()));
			}
		} catch (IOException e) {
			// A record too short or malformed for readUTF comes out as RecordStoreException, the
			// only checked exception get declares.
			throw new RecordStoreException(e.getMessage());
		}
		return bookmarks;
	}

	public void add(String titleId, String recordId, String name) throws RecordStoreException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(titleId);
			out.writeUTF(recordId);
			out.writeUTF(name);
		} catch (IOException e) {
			throw new RecordStoreException(e.getMessage());
		}
		// The record is added only after all three strings were written, so a failed write throws
		// before the store is changed.
		recordStore.addRecord(bytes.toByteArray(), 0, bytes.size());
	}

	boolean isShared() {
		return false;
	}

	String getStoreName() {
		return "bookmarks";
	}
}
