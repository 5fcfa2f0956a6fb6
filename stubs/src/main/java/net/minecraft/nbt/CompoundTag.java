// Stand-in for Minecraft (served by no registry): named strings and ints, written with NBT's type ids
// (8 a string, 3 an int).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Integer i ? i : 0;
    }

    /**
     * Unlike NBT, which writes type, name and payload and then an end tag, this writes an entry
     * count first and each name before its type id.
     */
    public void write(DataOutput out) throws IOException {
        out.writeInt(tags.size());
        for (Map.Entry<String, Object> e : tags.entrySet()) {
            out.writeUTF(e.getKey());
            if (e.getValue() instanceof String s) {
                out.writeByte(8);
                out.writeUTF(s);
            } else {
                out.writeByte(3);
                out.writeInt((Integer) e.getValue());
            }
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            tag.tags.put(key, in.readByte() == 8 ? in.readUTF() : (Object) in.readInt());
        }
        return tag;
    }
}
