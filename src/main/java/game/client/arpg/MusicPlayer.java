/*
 * Plays background music through one MIDI Player held in static fields, with current naming its
 * tune. play starts a tune, scaling the settings volume (0-5) by 20 to a level of 0-100. fade
 * steps that level on the caller's thread, sleeping 30 ms per step. stop closes the player and
 * clears both fields.
 */
package game.client.arpg;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Background music: one looping MIDI tune at a time, at the volume of the settings.
public final class MusicPlayer {
    static Player player;
    static String current;

    public static void play(String name, int loops) {
        // Asking again for the tune already playing returns here, so repeated calls do not restart
        // it.
        if (player != null && name.equals(current)) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(World.openResource("/" + name + TextResources.midExtension), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            current = name;
            setLevel(World.getVolume() * 20);
            player.start();
        } catch (Exception e) {
            // A failure leaves no player, so a later play tries again.
            player = null;
        }
    }

    // Fades from the settings' volume to target over the given number of ticks.
    public static void fade(int target, int steps, boolean stopAfter) {
        int from = World.getVolume() * 20;
        for (int i = 1; i <= steps && player != null; i++) {
            // The level moves in equal steps; from 60 to 0 in 3 steps gives 40, 20, 0.
            setLevel(from + (target - from) * i / steps);
            World.sleep(30L);
        }
        if (stopAfter) {
            stop();
        }
    }

    static void setLevel(int level) {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    static void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player is closed even when stopping it threw.
            player.close();
            player = null;
            current = null;
        }
    }
}
