package mobi.lorronia;

/**
 * Something kept in a record store under a record id.
 */
public interface RecordId {

	int getRecordStoreId();
}
