package com.bf.screen;

import com.bf.config.GameState;
import com.bf.midlet.BF_MIDlet;

/**
 * The MIDlet's loading and state steps, carried out on its game screen.
 */
public final class StateController {
    /**
     * No round runs while the main menu shows.
     */
    public final void load() {
        GameState.state = 0;
    }

    public final void loadRestart() {
        BF_MIDlet.instance.gameScreen.loadResources();
    }

    public final void closeSession() {
        BF_MIDlet.instance.gameScreen.unloadResources();
    }

    public final void closeRestart() {
        load();
        closeSession();
    }

    /**
     * Keeps the music in step with the sound setting.
     */
    public final void refresh() {
        BF_MIDlet.instance.gameScreen.updateMusic();
    }

    public final void pause() {
        BF_MIDlet.instance.gameScreen.pauseGame();
    }
}
