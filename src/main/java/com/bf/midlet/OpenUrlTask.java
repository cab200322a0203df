/*
 * Asks the platform to open a fixed web address, then exits the app; if no handler exists, the
 * exception is only printed and no exit happens.
 */
package com.bf.midlet;

import javax.microedition.io.ConnectionNotFoundException;

final class OpenUrlTask implements Runnable {
    OpenUrlTask(BF_MIDlet midlet) {
    }

    public final void run() {
        try {
            BF_MIDlet.instance.platformRequest("http://games.example/go/link");
            BF_MIDlet.exitApp();
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
