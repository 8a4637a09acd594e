package dp.client.arpg.role;

import game.client.arpg.Actor;
import game.client.arpg.ItemData;
import game.client.arpg.Progress;
import game.client.arpg.TextResources;
import game.client.arpg.World;

// An item lying on the map, which the player picks up.
public final class Projectile extends Actor {
    // World.items index of each item type (item.dat): HP potion 1, MP potion 2 and summon scroll 5
    // fill the item bar (7-9, GameScreen.drawHud); gold 3, red mushroom 6, gem 7 and blue
    // mushroom 8 are kept below. Type 0, the diamond, counts in World.points[1], and every one
    // picked up in World.points[0].
    private static final byte[] itemIndex = {-1, 7, 8, 0, 1, 9, 2, 3, 4};
    // achievements 1-4: the 1st, 100th, 300th and 500th diamond picked up
    private static final int[] diamondMarks = {1, 100, 300, 500};

    public Projectile(int id, String name, byte itemType, byte col, byte row, ItemData item) {
        super(id, itemType, (byte) 5, name);
        setPosition(col, row);
    }

    public void setPosition(byte col, byte row) {
        this.col = col;
        this.row = row;
        px = col * 12 + 6;
        py = row * 12;
    }

    // An item lies still.
    public void update(int keys) {
    }

    public void launch(byte col, byte row) {
        setPosition(col, row);
        World.drops.addElement(this);
        World.link(this);
    }

    public void pickUp() {
        World.removeActor(this);
        if (type == 0) {
            World.points[1]++;
            TextResources.defaultFlag = String.valueOf(World.points[1]);
            World.points[0]++;
            for (int i = 0; i < diamondMarks.length; i++) {
                if (World.points[0] >= diamondMarks[i]) {
                    Progress.unlock((byte) (i + 1), true);
                }
            }
        } else {
            World.items[itemIndex[type]]++;
            // achievements 5 and 6: a red and a blue mushroom
            if (type == 6 || type == 8) {
                Progress.unlock((byte) (type == 6 ? 5 : 6), true);
            }
        }
    }
}
