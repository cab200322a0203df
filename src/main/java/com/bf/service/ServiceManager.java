package com.bf.service;

import com.bf.audio.SoundManager;

/**
 * Shuts down the game's running services.
 */
public final class ServiceManager {
    private static ServiceManager instance;

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * Stops the music.
     */
    public final void reset() {
        SoundManager.getInstance().getMusic().stop();
    }
}
