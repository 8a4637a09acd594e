package game.client.arpg;

import dp.client.arpg.role.Monster2;
import dp.client.util.StringTable;

import java.io.IOException;

// The summon slot of the helper (Monster2): one helper at a time.
public final class Spawner {
    // the summoned helper while it is in the world
    static Actor helper;
    // its lifetime in seconds
    static final int LIFETIME = 20;

    // Summons the helper (monster.dat record 20) beside the hero; false while one is still out.
    static boolean summon() {
        if (helper != null && World.actors.contains(helper)) {
            return false;
        }
        try {
            String[] record = new StringTable(TextResources.monsterDataPath).getStrings("20");
            byte[] spot = World.player.findDropSpot((byte) World.player.col, (byte) World.player.row);
            helper = new Monster2(record[0], (byte) 20, spot[0], spot[1], record, true);
            helper.attacksLeft = LIFETIME;
            helper.setActive(true);
            World.addActor(helper);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void release(byte slot) {
        helper = null;
    }
}
