/*
 * Loads a keyed table of string arrays from a resource stream and serves lookups by key and index.
 */
package dp.client.util;

import game.client.arpg.World;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class StringTable {
    public Hashtable table;
    public StringTable(String fileName) throws IOException {
        table = new Hashtable();
        load(new DataInputStream(World.openResource(fileName)));
    }
    private void load(DataInputStream stream) throws IOException {
        // Format: a signed byte key count, then per key a UTF key, a byte string count and that
        // many UTF strings; a repeated key replaces the earlier array.
        byte keyCount = stream.readByte();
        String[] strings = null;
        int i = 0;
        int stringCount = 0;
        String key = null;

        for(i = 0; i < keyCount; ++i) {
            key = stream.readUTF();
            strings = new String[stringCount = (byte)stream.readByte()];

            for(int j = 0; j < stringCount; ++j) {
                strings[j] = stream.readUTF();
                // Reading two strings per pass still reads exactly stringCount, since the second
                // read is guarded.
                if(j + 1 < stringCount) {
                    ++j;
                    strings[j] = stream.readUTF();
                }
            }

            this.table.put(key, strings);
        }

        stream.close();
    }
    public final String getString(String key, int pos) {
        String[] stringsForKey;
        stringsForKey = (String[])this.table.get(key);
        // A missing key leaves stringsForKey null, so indexing throws NullPointerException.
        return stringsForKey[pos];
    }
    public final String[] getStrings(String key) {
        return (String[])this.table.get(key);
    }
}
