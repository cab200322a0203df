/*
 * Worker for restartGame: runs the stage-3 load, then clears busy.
 */
package com.bf.midlet;

final class RestartTask implements Runnable {
    private final BF_MIDlet game;

    RestartTask(BF_MIDlet midlet) {
        game = midlet;
    }

    public final void run() {
        BF_MIDlet.runStateLogic(game);
        game.busy = false;
    }
}
