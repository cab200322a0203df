/*
 * Adds a listener for the emulator's messages, starts the game and picks the third main menu
 * entry. It then checks that another MIDlet becomes current and that the first message ends with
 * the game's link.
 */
package com.bf;

import static com.bf.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * More games asks the device to open the game's link, then the MIDlet ends.
 */
public class MoreGamesJobTest {
    @Test
    public void moreGamesRequestsTheLinkThenExits() throws Exception {
        Vector messages = new Vector();
        // The listener is added before start so that no message sent while leaving is missed.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        start();
        press(DOWN);
        press(DOWN);
        key(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet());
        waitFor(() -> messages.size() > 0);
        assertTrue(((String) messages.elementAt(0)).endsWith("http://games.example/go/link"));
    }
}
