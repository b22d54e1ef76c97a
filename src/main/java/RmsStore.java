/*
 * Stores and reads byte arrays as numbered records in the MIDP record store named at construction.
 * Each save or load opens the store and closes it again before returning, so no handle stays open
 * between calls.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RmsStore {

    String name;
	private RecordStore store;

	public RmsStore(String name) {
        this.name = name;
    }

	public boolean save(int id, byte[] data) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException ex) {
            store = null;
        }

        if (store == null) {
            return false;
        }
        boolean saved = true;

        try {
            // An id past the current record count appends a new record instead of writing at that
            // id; with 3 records, save(7, data) adds one record.
            if (id > store.getNumRecords()) {
                store.addRecord(data, 0, data.length);
            } else {
                // Ids 1 to the record count are overwritten in place; an id of 0 or below matches
                // nothing, writes nothing, and still returns true.
                for (int i = 1; i <= store.getNumRecords(); i++) {
                    if (i == id) {
						store.setRecord(i, data, 0, data.length); 
                    }
                }
            }
        } catch (RecordStoreException ex) {
            saved = false;
        }
        try {
            if (store != null) store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        
        return saved;
    }

	public byte[] load(int id) {
        boolean loaded = false;
        try {
            // Opening with create false means a missing store yields null here and no store is
            // created.
            store = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreException ex) {
            store = null;
        }

        if (store == null) {
            return null;
        }
        byte[] data = null;

        try {
            // An id outside 1 to the record count, or a read that throws, leaves loaded false, so
            // the method returns null.
            for (int i = 1; i <= store.getNumRecords(); i++) {
                if (i == id) {
                    data = store.getRecord(i);
                    loaded = true;
                }
            }
        } catch (RecordStoreException ex) {
        }
        try {
            if (store != null) store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (loaded) {
            return data;
        } else {
            return null;
        }
    }
}
