/*
 * Immutable holder that bundles a record's data string, its RecordData, title, next record id and
 * record id so they travel together; every field is final and set once in the constructor.
 */
package mobi.lorronia;

import mobi.tormerix.RecordData;

public class RecordDataSave {
	
	public final String data;
	public final RecordData recordData;
	public final String title;
	public final Integer nextRecordId;
	public final String recordId;
	
	public RecordDataSave(String data,RecordData recordData,String title,Integer nextRecordId,
			String recordId) {
		this.data = data;
		this.recordData = recordData;
		this.title = title;
		this.nextRecordId = nextRecordId;
		this.recordId = recordId;
	}

}
