package com.bf.audio;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A MIDI file from the JAR played through an MMAPI Player, created on the first play.
 */
public final class MusicTrack {
    private String path;
    private Player player;

    MusicTrack(String path) {
        this.path = path;
    }

    /**
     * Starts the track at position microseconds with volume 0 to 100.
     */
    public final void play(long position, int volume) {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
                player.prefetch();
            }
            player.setMediaTime(position);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The Player's state; Player.PREFETCHED (300) once a started track has ended or stopped, and
     * 0 before the first play.
     */
    public final int getState() {
        return player == null ? 0 : player.getState();
    }
}
