/*
 * Wraps one MIDP record store held in a static field: open and openAndFill switch it by name,
 * closing any other store first, and the save and read methods act on whichever store is current.
 * Every failure is caught and printed, so callers see only missing data or null, never an
 * exception.
 */
package dp.client.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    public static RecordStore store;

    public static void open(String name) {
        try {
            if (store == null || !store.getName().equals(name)) {
                close();
                store = RecordStore.openRecordStore(name, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAndFill(String name, int capacity, byte[][] bytesToFill) {
        try {
            if (store == null || !store.getName().equals(name)) {
                close();
                store = RecordStore.openRecordStore(name, true);
                // A store that already has records is left untouched; filling happens only when it
                // is empty, and bytesToFill needs at least capacity entries.
                if (store.getNumRecords() != 0) return;
                if (bytesToFill != null) {
                    for (int i = 0; i < capacity; i++)
                        store.addRecord(bytesToFill[i], 0, bytesToFill[i].length);
                } else {
                    // Without fill data each slot gets a single zero byte, so later setRecord
                    // calls on ids 1..capacity have records to replace.
                    byte[] bytes = {0};
                    for (int i = 0; i < capacity; i++)
                        store.addRecord(bytes, 0, bytes.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
                // store is cleared only when closing succeeds.
                store = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveRecord(byte[] bytes, int id) {
        try {
            if (store == null) return;
            if (store.getNumRecords() > 0) {
                store.setRecord(id, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] readRecord(int id) {
        try {
            if (store != null && store.getNumRecords() > 0) {
                return store.getRecord(id);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DataInputStream openRecordStream(int id) {
        try {
            byte[] bytes = readRecord(id);
            return new DataInputStream(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
