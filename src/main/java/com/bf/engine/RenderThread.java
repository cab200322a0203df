package com.bf.engine;

/**
 * Runs the engine's paint loop, which calls the current screen's onRender.
 */
final class RenderThread extends Thread {
    private final GameEngine engine;

    RenderThread(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        GameEngine.runPaintLoop(engine);
    }
}
