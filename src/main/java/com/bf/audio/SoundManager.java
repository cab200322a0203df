/*
 * Holds one lazily created SoundManager, whose MusicTrack for /music.mid is built with it; that
 * track makes no Player before its first play.
 */
package com.bf.audio;

/**
 * Holds the game's sounds: its one music track.
 */
public final class SoundManager {
    private static SoundManager instance;
    private MusicTrack music = new MusicTrack("/music.mid");

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final MusicTrack getMusic() {
        return music;
    }
}
