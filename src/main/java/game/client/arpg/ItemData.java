/*
 * Loads item records from the item.dat resource into a static table keyed through World.idKeys by
 * each record's id, and answers lookups by index. The private constructor reads one fixed-layout
 * record, keeps the name, type and four grid coordinates and skips the other fields, so records
 * must be read strictly in order.
 */
package game.client.arpg;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class ItemData {

    short id;
    String name;
    short iconY;
    short tileY;
    short tileX;
    short iconX;
    byte type;
    static Hashtable itemsById;

    private ItemData(DataInputStream datainputstream)
        throws Exception {
        super();
        // Each read must match the record layout exactly; the discarded reads only move past
        // unused fields, and dropping one would shift every later field.
        id = datainputstream.readShort();
        name = datainputstream.readUTF();
        datainputstream.readByte();
        type = datainputstream.readByte();
        datainputstream.readShort();
        datainputstream.readByte();
        datainputstream.readByte();
        datainputstream.readUTF();
        datainputstream.readShort();
        tileX = datainputstream.readShort();
        iconX = datainputstream.readShort();
        datainputstream.readShort();
        datainputstream.readShort();
        datainputstream.readShort();
        datainputstream.readShort();
        datainputstream.readShort();
        tileY = datainputstream.readShort();
        iconY = datainputstream.readShort();
        datainputstream.readShort();
        datainputstream.readByte();
        datainputstream.readByte();
        datainputstream.readByte();
    }

    public final String getName() {
        return name;
    }

    public final byte getType() {
        return type;
    }

    public final int getCellIndex() {
        // Row-major grid eight cells wide: tileX 3, tileY 2 gives 3 + 16 = 19.
        return tileX + tileY * 8;
    }

    public final short getIconIndex() {
        // Six-column icon grid: iconX 4, iconY 1 gives 10.
        return (short) (iconX + iconY * 6);
    }

    public static void loadAll() {
        DataInputStream datainputstream = new DataInputStream(World.openResource("/item.dat"));
        try {
            // The count is a signed byte, so at most 127 records load and a negative count loads
            // none.
            int count = datainputstream.readByte();
            for (byte index = 0; index < count; index++) {
                ItemData itemdata = new ItemData(datainputstream);
                // A later record whose key already exists replaces the earlier one.
                itemsById.put(World.idKeys[itemdata.id], itemdata);
            }

            datainputstream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static ItemData getById(byte index) {
        // Uses the same key translation as loadAll, so the index must be an item id.
        return (ItemData) itemsById.get(World.idKeys[index]);
    }

    public static int count() {
        return itemsById.size();
    }

    static  {
        itemsById = new Hashtable();
    }
}
