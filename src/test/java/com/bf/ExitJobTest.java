package com.bf;

import static com.bf.GameDriver.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu's last entry ends the MIDlet.
 */
public class ExitJobTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        press(UP);
        key(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet());
    }
}
