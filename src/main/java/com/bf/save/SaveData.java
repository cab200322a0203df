/*
 * Keeps the saved level and bonus flags in memory and mirrors them to record 1 of the bf_save
 * RecordStore. getInstance creates the single instance and fills it through read; each setter then
 * rewrites the whole record through write. The record is a big-endian int level followed by one
 * byte per flag, so nine flags make 13 bytes. Store and stream exceptions are printed and not
 * rethrown, so the getters keep returning the in-memory fields.
 */
package com.bf.save;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game: the level reached and the flags of the nine bonus rounds (levels 0, 5 ... 40),
 * in record 1 of one RecordStore. It is read once, and each setter writes it.
 */
public final class SaveData {
    private static final String STORE_NAME = "bf_save";
    private static SaveData instance;

    private int level;
    /**
     * write keeps only the low byte of each flag and read sign-extends it, so values from -128 to
     * 127 come back unchanged; 200 returns as -56.
     */
    private int[] bonusFlags = new int[9];

    public static SaveData getInstance() {
        if (instance == null) {
            instance = new SaveData();
            // read runs only here, once, so an empty store leaves level 0 and every flag 0.
            instance.read();
        }
        return instance;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
        write();
    }

    public final int[] getBonusFlags() {
        return bonusFlags;
    }

    public final void setBonusFlags(int[] flags) {
        // The caller's array is kept as it is, so its length sets how many flag bytes write
        // stores.
        bonusFlags = flags;
        write();
    }

    private void read() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // A new store has no records yet, and the defaults then stay as they are.
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    level = in.readInt();
                    for (int i = 0; i < bonusFlags.length; i++) {
                        bonusFlags[i] = in.readByte();
                    }
                }
            } finally {
                // Closing in finally pairs each open with a close, even when reading the record
                // fails.
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void write() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            for (int i = 0; i < bonusFlags.length; i++) {
                out.writeByte(bonusFlags[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // The first write adds the record, which a fresh store numbers 1; every later
                // write replaces record 1 in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
