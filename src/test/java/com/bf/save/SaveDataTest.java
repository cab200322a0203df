/*
 * Drops SaveData's cached instance so getInstance reads the RecordStore again. A fresh store gives
 * level 0, and after a write, the level and the one set bonus flag come back from a new read.
 */
package com.bf.save;

import static com.bf.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The save survives a new read of its RecordStore.
 */
public class SaveDataTest {
    @Test
    public void levelAndBonusFlagsAreReadBackFromTheStore() throws Exception {
        start();
        set(SaveData.class, "instance", null);
        assertEquals(0, SaveData.getInstance().getLevel());
        SaveData.getInstance().setLevel(12);
        int[] flags = SaveData.getInstance().getBonusFlags();
        flags[3] = 1;
        SaveData.getInstance().setBonusFlags(flags);
        // The last level write must keep the flag written before it.
        SaveData.getInstance().setLevel(13);

        set(SaveData.class, "instance", null);
        assertEquals(13, SaveData.getInstance().getLevel());
        assertArrayEquals(new int[] {0, 0, 0, 1, 0, 0, 0, 0, 0}, SaveData.getInstance().getBonusFlags());
    }
}
