package com.cylaro.mod.casino.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {@code /cylaro_casino_blocks.json} — the list every Casino block comes off.
 */
public final class CasinoBlockList {

    public static final String LIST = "/cylaro_casino_blocks.json";

    /**
     * @param kind   what to build
     * @param of     for stairs, the id of the block they are made from; empty otherwise
     * @param glow   whether a trim gives off light
     * @param glyphs how many glyphs a {@code letter} cycles through; zero for everything else
     * @param box    a hitbox as minX minY minZ maxX maxY maxZ; null when the entry has none
     * @param wall   passed on to a {@code prop_turned}; false when the entry has none
     */
    public record Entry(String id, String kind, String feel, String map, int light, String of,
            boolean glow, int glyphs, double[] box, boolean wall) {
    }

    private CasinoBlockList() {
    }

    public static List<Entry> list() {
        // The leading slash resolves the name from the classpath root, not from this class's
        // package.
        try (InputStream in = CasinoBlockList.class.getResourceAsStream(LIST)) {
            if (in == null) {
                // A missing list stops startup instead of yielding an empty register.
                throw new IllegalStateException(LIST + " is missing from the jar");
            }
            try (Reader read = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return read(JsonParser.parseReader(read).getAsJsonArray());
            }
        } catch (IOException e) {
            throw new IllegalStateException(LIST + " could not be read", e);
        }
    }

    static List<Entry> read(JsonArray every) {
        List<Entry> out = new ArrayList<>();
        for (JsonElement el : every) {
            // Every element must be an object. id, kind, feel, map and light are required: a
            // missing one makes row.get return null, and the next call throws
            // NullPointerException.
            JsonObject row = el.getAsJsonObject();
            out.add(new Entry(
                    row.get("id").getAsString(),
                    row.get("kind").getAsString(),
                    row.get("feel").getAsString(),
                    row.get("map").getAsString(),
                    row.get("light").getAsInt(),
                    row.has("of") ? row.get("of").getAsString() : "",
                    row.has("glow") && row.get("glow").getAsBoolean(),
                    row.has("glyphs") ? row.get("glyphs").getAsInt() : 0,
                    row.has("box") ? box(row.getAsJsonArray("box")) : null,
                    row.has("wall") && row.get("wall").getAsBoolean()));
        }
        // File order is kept, and CasinoBlocks registers and shows the blocks in this order.
        return out;
    }

    /**
     * Reads exactly the first six numbers, unscaled. A shorter array throws and extra numbers are
     * ignored.
     */
    private static double[] box(JsonArray sixteenths) {
        double[] out = new double[6];
        for (int i = 0; i < out.length; i++) {
            out[i] = sixteenths.get(i).getAsDouble();
        }
        return out;
    }
}
