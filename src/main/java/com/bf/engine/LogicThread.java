package com.bf.engine;

/**
 * Runs the engine's logic loop: input, update and paint of the current screen.
 */
final class LogicThread extends Thread {
    private final GameEngine engine;

    LogicThread(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        GameEngine.runLogicLoop(engine);
    }
}
