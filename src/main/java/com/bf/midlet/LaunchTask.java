/*
 * Worker for startApp: runs the stage-1 load, then clears busy.
 */
package com.bf.midlet;

final class LaunchTask implements Runnable {
    private final BF_MIDlet game;

    LaunchTask(BF_MIDlet midlet) {
        game = midlet;
    }

    public final void run() {
        BF_MIDlet.runStateLogic(game);
        game.busy = false;
    }
}
