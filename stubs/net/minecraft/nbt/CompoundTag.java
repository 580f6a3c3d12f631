// Stand-in for Minecraft (host): an NBT map of named values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private <T> T get(String key, Class<T> type, T fallback) {
        Object v = values.get(key);
        return type.isInstance(v) ? type.cast(v) : fallback;
    }

    public boolean contains(String key) { return values.containsKey(key); }

    public void remove(String key) { values.remove(key); }

    public void put(String key, Tag tag) { values.put(key, tag); }

    public CompoundTag getCompound(String key) { return get(key, CompoundTag.class, new CompoundTag()); }

    /** The list under key, or an empty one if there is none or its elements are not of the given type. */
    public ListTag getList(String key, int type) {
        ListTag l = get(key, ListTag.class, null);
        // Only TAG_COMPOUND is checked against the elements; any other type number returns the
        // stored list whatever it holds, unlike Minecraft, which gives an empty list when the
        // element type differs.
        return l != null && (type != TAG_COMPOUND || l.stream().allMatch(CompoundTag.class::isInstance)) ? l : new ListTag();
    }

    public void putString(String key, String v) { values.put(key, v); }

    public String getString(String key) { return get(key, String.class, ""); }

    public void putBoolean(String key, boolean v) { values.put(key, v); }

    public boolean getBoolean(String key) { return get(key, Boolean.class, false); }

    public void putInt(String key, int v) { values.put(key, v); }

    public int getInt(String key) { return get(key, Integer.class, 0); }

    public void putLong(String key, long v) { values.put(key, v); }

    public long getLong(String key) { return get(key, Long.class, 0L); }

    public void putIntArray(String key, int[] v) { values.put(key, v.clone()); }

    public int[] getIntArray(String key) { return get(key, int[].class, new int[0]).clone(); }

    /**
     * The UUID is stored as an object, unlike Minecraft, which stores four ints, so getIntArray on
     * this key gives an empty array here rather than those four ints.
     */
    public void putUUID(String key, UUID v) { values.put(key, v); }

    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }

    public UUID getUUID(String key) { return get(key, UUID.class, null); }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof String s ? '"' + s + '"' : v));
        return sb.append('}').toString();
    }
}
