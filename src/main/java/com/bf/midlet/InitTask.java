/*
 * Runs the engine's shared loading task; the constructor ignores its argument.
 */
package com.bf.midlet;

import com.engine.core.app.Engine;

final class InitTask implements Runnable {
    InitTask(BF_MIDlet midlet) {
    }

    public final void run() {
        Engine.loadingTask.execute();
    }
}
