/*
 * Keeps one byte array in record 1 of a named RMS store: the constructor opens the store, creating
 * it if needed, writeRecord adds the record while the store is empty and overwrites record 1 after
 * that, and readRecord returns it. Every failure is printed and absorbed; readRecord then yields
 * null and isEmpty true.
 */
package app.ui;

import javax.microedition.rms.RecordStore;

public class RecordStoreHelper
{
    private RecordStore store = null;
    private String storeName = null;

    public RecordStoreHelper(String name) {
        this.storeName = name;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void delete() {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public boolean isEmpty() {
        try {
            // Any error while reading the count, such as a store that never opened, reads as
            // empty, so writeRecord then takes the addRecord branch.
            if (store.getNumRecords() <= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            System.out.println(e.toString());
            return true;
        }
    }

    public byte[] readRecord() {
        try {
            return store.getRecord(1);
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }

    public void writeRecord(byte[] data) {
        try {
            if (isEmpty()) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
