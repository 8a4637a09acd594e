/*
 * Reads skill records from /skill.dat into a static table keyed by World.idKeys entries and looks
 * them up by a byte id. loadSkills must run before getSkill, which otherwise dereferences a null
 * table. Calling loadSkills again empties the table and rereads the file.
 */
package game.client.arpg;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class Skill
{
    short id;
    short range;
    short cost;
    long cooldownMillis;
    byte level;
    static Hashtable skills;
    
    /**
     * Each record is a short id followed by fourteen UTF strings in fixed order. Every string
     * after the first two is parsed as a number, but only range, cost, level and cooldown are
     * kept.
     */
    private Skill(final DataInputStream dataInputStream) throws Exception {
        this.cooldownMillis = 0L;
        this.id = dataInputStream.readShort();
        // fields that are read but not kept
        dataInputStream.readUTF();
        dataInputStream.readUTF();
        Byte.parseByte(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        this.range = Short.parseShort(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        this.cost = Short.parseShort(dataInputStream.readUTF());
        Byte.parseByte(dataInputStream.readUTF());
        this.level = Byte.parseByte(dataInputStream.readUTF());
        // The cooldown is stored in whole seconds in a byte, so "5" becomes 5000 ms and the
        // largest is 127000.
        this.cooldownMillis = Byte.parseByte(dataInputStream.readUTF()) * 1000;
    }
    
    static void loadSkills() {
        if (Skill.skills == null) {
            Skill.skills = new Hashtable();
        }
        else {
            Skill.skills.clear();
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(World.openResource("/skill.dat"));
            // The count is a signed byte, so there are at most 127 records. A read or parse
            // failure jumps to the catch, which keeps the records already stored.
            for (int count = dataInputStream.readByte(), i = 0; i < count; ++i) {
                final Skill skill = new Skill(dataInputStream);
                // A later record with the same id replaces the earlier one.
                Skill.skills.put(World.idKeys[skill.id], skill);
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }
    
    public final int getRange() {
        return this.range;
    }
    
    public final byte getLevel() {
        return this.level;
    }
    
    public static Skill getSkill(final byte b) {
        // Zero means no skill. Any other value must be a valid index into World.idKeys.
        if (b == 0) {
            return null;
        }
        return (Skill) Skill.skills.get(World.idKeys[b]);
    }
}
