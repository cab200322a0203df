/*
 * Worker for resumeGame: runs the stage-2 load, then clears the MIDlet's busy flag.
 */
package com.bf.midlet;

final class ContinueTask implements Runnable {
    private final BF_MIDlet game;

    ContinueTask(BF_MIDlet midlet) {
        game = midlet;
    }

    public final void run() {
        BF_MIDlet.runStateLogic(game);
        game.busy = false;
    }
}
