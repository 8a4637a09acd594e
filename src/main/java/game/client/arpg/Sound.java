package game.client.arpg;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Short sounds: skill sounds 0-3 and the pickup sound, each a one-note MIDI sequence built here.
public final class Sound {
    static byte[] notes = {48, 55, 60, 43, 76};
    static Player[] players = new Player[notes.length];
    // false once the device could not make a player: no sound is tried again
    static boolean available = true;

    public static void play(byte id, boolean restart) {
        if (World.getVolume() == 0 || !available) {
            return;
        }
        try {
            if (players[id] == null) {
                players[id] = Manager.createPlayer(new ByteArrayInputStream(buildNote(notes[id])), "audio/midi");
                players[id].realize();
            }
            VolumeControl control = (VolumeControl) players[id].getControl("VolumeControl");
            if (control != null) {
                control.setLevel(World.getVolume() * 20);
            }
            if (restart) {
                players[id].stop();
                players[id].setMediaTime(0);
            }
            players[id].start();
        } catch (Exception e) {
            available = false;
        }
    }

    public static void stop(byte id) {
        if (players[id] != null) {
            try {
                players[id].stop();
            } catch (Exception e) {
                players[id] = null;
            }
        }
    }

    public static void playItem(byte itemId) {
        play((byte) 4, true);
    }

    // A format-0 MIDI file holding one note of a quarter beat.
    static byte[] buildNote(byte note) {
        return new byte[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0x90, note, 100, 24, (byte) 0x80, note, 0, 0, (byte) 0xff, 0x2f, 0
        };
    }
}
