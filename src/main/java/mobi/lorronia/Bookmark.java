package mobi.lorronia;

/**
 * A bookmark: the name the user gave a record, with the title and record it opens.
 */
public class Bookmark implements RecordId {

	int recordStoreId;
	String titleId;
	String recordId;
	String name;

	public Bookmark(int recordStoreId, String titleId, String recordId, String name) {
		this.recordStoreId = recordStoreId;
		this.titleId = titleId;
		this.recordId = recordId;
		this.name = name;
	}

	public int getRecordStoreId() {
		return recordStoreId;
	}

	public String getName() {
		return name;
	}

	public String getTitleId() {
		return titleId;
	}

	public String getRecordId() {
		return recordId;
	}
}
