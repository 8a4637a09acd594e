package dp.client.arpg.role;

import game.client.arpg.Actor;
import game.client.arpg.ItemData;

// An item lying on the map, which the player picks up.
public final class Projectile extends Actor {
    public Projectile(int id, String name, byte itemType, byte col, byte row, ItemData item) {
        super(id, itemType, (byte) 5, name);
    }

    public void setPosition(byte col, byte row) {
    }

    public void update(int keys) {
    }

    public void launch(byte col, byte row) {
    }

    public void pickUp() {
    }
}
