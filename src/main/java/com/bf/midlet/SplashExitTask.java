/*
 * Waits two seconds on its own thread, then exits the application even if the sleep was
 * interrupted.
 */
package com.bf.midlet;

final class SplashExitTask implements Runnable {
    SplashExitTask(BF_MIDlet midlet) {
    }

    public final void run() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        BF_MIDlet.exitApp();
    }
}
