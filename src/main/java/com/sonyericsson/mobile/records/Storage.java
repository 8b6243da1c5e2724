package com.sonyericsson.mobile.records;

import com.sonyericsson.mobile.logging.Log;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Responsible for storage handling of one RecordStore.
 */
public class Storage {

    /**
     * An integer type constant used for indicating that a record store
     * operation, on one or more records, failed.
     */
    public static final int OPERATION_FAILED = -1;

    /**
     * The name of the Record Store.
     */
    private String storeName = null;

    /**
     * The handle to the record store.
     */
    private RecordStore recordStore = null;

    /**
     * Private c'tor.
     * Is there to prevent this class from being instantiated without a store name.
     */
    @SuppressWarnings("unused")
    private Storage() {
       super();
    }

    /**
     * Public c'tor.
     * @param storeName Set the name of the record store to use
     * @throws NullPointerException if the store name is null or empty.
     */
    public Storage(String storeName) throws NullPointerException {
        super();
        // Empty names are refused like null ones, and both raise NullPointerException.
        if (storeName != null && !storeName.equals("")) {
            this.storeName = storeName;
        } else {
            throw new NullPointerException("A store name may not be null or empty");
        }
    }

    /**
     * Save a record to the store. If the specified record does not exist, the data
     * will be written into a new record which is to be added to the store.
     * @param value The data to be stored.
     * @param recordID The ID of the record where the data should be put.
     * @return the recordID where the data has been put, or OPERATION_FAILED
     */
    public final int setRecord(byte[] value, int recordID) {
        // Stays OPERATION_FAILED when value is null or the store cannot be opened; in those cases
        // the store is not written.
        int retVal = OPERATION_FAILED;

        /*
         * Only write if there is something to write, and if
         * we can open the record store
         */
        if ((value != null) && openStore()) {
            try {
                // Each public operation opens the store and closes it in finally, so no handle is
                // held between calls.
                recordStore.setRecord(recordID, value, 0, value.length);
                retVal = recordID;
            } catch (RecordStoreNotOpenException e) {
                Log.log("RecordStoreNotOpenException in Storage.setRecord(): "
                        + e.getMessage(), Log.ERROR);
            } catch (InvalidRecordIDException e) {

                /*
                 * If the record ID was invalid, then we tried to overwrite a
                 * record that didn't exist. So instead we save the record as
                 * a new entry.
                 */
                try {
                    // The new record gets whatever ID the store assigns, which need not equal
                    // recordID. Callers must use the returned ID.
                    retVal = recordStore.addRecord(value, 0, value.length);
                } catch (RecordStoreNotOpenException ex) {
                    Log.log("RecordStoreNotOpenException in Storage.setRecord(): "
                            + ex.getMessage(), Log.ERROR);
                } catch (RecordStoreFullException ex) {
                    Log.log("RecordStoreFullException in Storage.setRecord(): "
                            + ex.getMessage(), Log.ERROR);
                } catch (RecordStoreException ex) {
                    Log.log("RecordStoreException in Storage.setRecord(): "
                            + ex.getMessage(), Log.ERROR);
                }
            } catch (RecordStoreException e) {
                Log.log("RecordStoreException in Storage.setRecord(): "
                            + e.getMessage(), Log.ERROR);
            } finally {
                closeStore();
            }
        }
        return retVal;
    }
    /**
     * Read a record from the persistent storage.
     * @param recordID The ID of the record to look at
     * @return The data for the ID or <code>null</code>
     */
    public final byte[] getRecord(int recordID) {
        byte[] data = null;

        if (openStore()) {
            try {
                // The buffer is sized by getRecordSize so that getRecord fills it exactly. An
                // empty record yields a zero-length array, not null.
                final byte[] buffer = new byte[recordStore.getRecordSize(recordID)];
                recordStore.getRecord(recordID, buffer, 0);
                data = buffer;
            } catch (RecordStoreNotOpenException e) {
                Log.log("RecordStoreNotOpenException in Storage.getRecord(): "
                        + e.getMessage(), Log.ERROR);
            } catch (InvalidRecordIDException e) {
                // Logged with level 3, unlike the other failures in this class, which use level 2.
                Log.log("InvalidRecordIDException in Storage.getRecord(): "
                        + e.getMessage(), Log.WARNING);
            } catch (RecordStoreException e) {
                Log.log("RecordStoreException in Storage.getRecord(): "
                        + e.getMessage(), Log.ERROR);
            } finally {
                closeStore();
            }
        }

        return data;
    }

    /**
     * Get all existing recordIDs from the store.
     * @return int[] The IDs, or <code>null</code> on failure
     */
    public final int[] getAllRecordIDs() {
        return getAllRecordIDs(null, null);
    }

    /**
     * Get all existing recordIDs from the store, with a filter.
     * @param aFilter The filter to be used
     * @param aComparator The comparator to be used
     * @return int[] The IDs, or <code>null</code> on failure
     */
    public final int[] getAllRecordIDs(
        final RecordFilter aFilter, final RecordComparator aComparator) {
        int[] ids = null;

        if (openStore()) {
            try {

                // Sized to the total record count. When the filter drops records, the trailing
                // slots are never written and stay 0. Record IDs start at 1, so a 0 marks an
                // unused slot.
                ids = new int[recordStore.getNumRecords()];

                int insertIndex = 0;

                /* Since we use filter & comparator, the amount of
                   enumerated records might differ from the amount
                   of records we actually have */
                final RecordEnumeration re = recordStore.enumerateRecords(aFilter,
                        aComparator, false);

                if (re != null) {
                    while (re.hasNextElement()) {
                        ids[insertIndex] = re.nextRecordId();
                        insertIndex++;
                    }
                    /* Destroy the enumeration since we no longer use it */
                    re.destroy();
                } else {
                    /*
                     * No RecordEnumeration, means that we couldn't enumerate,
                     * so return null
                     */
                    ids = null;
                }
            } catch (RecordStoreNotOpenException e) {
                Log.log("RecordStoreNotOpenException in Storage.getAllRecordIDs(): "
                        + e.getMessage(), Log.ERROR);
                ids = null;
            } catch (InvalidRecordIDException e) {
                Log.log("InvalidRecordIDException in "
                        + "Storage.getAllRecordIDs(): " + e.getMessage(),
                        Log.ERROR);
                ids = null;
            } finally {
                closeStore();
            }
        }

        return ids;
    }

    /**
     * Delete the entire record store.
     */
    public final void deleteRecordStore() {
        try {
            // The store is not opened here. MIDP refuses to delete a store that is still open, and
            // every other method here closes the store in finally, so this class holds no handle
            // that would block deletion.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
            Log.log("RecordStoreException in Storage.deleteRecordStore(): "
                    + e.getMessage(), Log.ERROR);
        }
    }

    /**
     * Delete a single record from the store.
     * @param recordID The ID of the record to be deleted.
     */
    public final void deleteRecord(int recordID) {
        /*
         * Only delete if we manage to open the record store
         */
        if (openStore()) {
            try {
                recordStore.deleteRecord(recordID);
            } catch (RecordStoreNotOpenException e) {
                Log.log("RecordStoreNotOpenException in Storage.deleteRecord(): "
                        + e.getMessage(), Log.ERROR);
            } catch (InvalidRecordIDException e) {
                Log.log("InvalidRecordIDException in Storage.deleteRecord(): "
                        + e.getMessage(), Log.WARNING);
            } catch (RecordStoreException e) {
                Log.log("RecordStoreException in Storage.deleteRecord(): "
                    + e.getMessage(), Log.ERROR);
            } catch (SecurityException e) {
                Log.log("SecurityException in Storage.deleteRecord(): "
                        + e.getMessage(), Log.ERROR);
            } finally {
                closeStore();
            }
        }
    }

    /**
     * Gets the number of records in the store.
     * @return The number of records in the store, or -1
     */
    public final int getNumRecords() {
        // -1 means the store could not be opened or counted, which is distinct from the 0 of an
        // empty store.
        int numRecords = -1;
        if (openStore()) {
            try {
                numRecords = recordStore.getNumRecords();
            } catch (RecordStoreNotOpenException e) {
                Log.log("RecordStoreException in Storage.getNumRecords(): "
                        + e.getMessage(), Log.ERROR);
            } finally {
                closeStore();

            }
        }
        return numRecords;
    }

    /**
     * Opens the record store.
     * @return <code>true</code> if the operation succeeded, else
     * <code>false</code>
     */
    private boolean openStore() {
        boolean retVal = false;
        try {
            /*
             * we use "create if necessary" so that we don't have to
             * separately create it ourselves
             */
            recordStore = RecordStore.openRecordStore(storeName, true);
            retVal = true;
        } catch (RecordStoreNotFoundException e) {
            Log.log("RecordStoreNotFoundException in Storage.openStore(): "
                    + e.getMessage(), Log.ERROR);
        } catch (RecordStoreException e) {
            Log.log("RecordStoreException in Storage.openStore(): "
                    + e.getMessage(), Log.ERROR);
        }
        return retVal;
    }

    /**
     * Closes our record store.
     */
    private void closeStore() {

        // RMS counts opens per store, and a store only really closes once each open has a matching
        // close. Each successful openStore is matched by exactly one call here.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                Log.log("RecordStoreNotOpenException in Storage.closeStore(): "
                        + e.getMessage(), Log.ERROR);
            } catch (RecordStoreException e) {
                Log.log("RecordStoreException in Storage.closeStore(): "
                        + e.getMessage(), Log.ERROR);
            }
        }

        // Cleared even when closing fails, so the next operation always reopens instead of reusing
        // a stale handle. Calling this with no open handle does nothing.
        recordStore = null;
    }

}
