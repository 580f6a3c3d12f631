package com.cylaro.mod.casino.game;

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
import java.util.SplittableRandom;
import java.util.UUID;
import java.util.random.RandomGenerator;

/**
 * The night sky: the constellation figures loaded from the jar, and which of
 * them each player sees on a given night.
 */
public final class Sky {

    /**
     * Read once when the class loads; if the resource is absent or unreadable, load() throws and
     * the class fails to initialise.
     */
    public static final String LIST = "/cylaro_casino_constellations.json";

    public static final int LINK = 1;

    /** How many figures a night shows. */
    public static final int PER_NIGHT = 7;
    /** The chance of a summons: one in two hundred. */
    public static final double SUMMONS = 0.005;
    /** The lowest pitch a figure sits at, in degrees above the horizon. */
    public static final float LOWEST = 14f;
    /** The highest pitch a figure sits at, in degrees above the horizon. */
    public static final float HIGHEST = 60f;
    /** The range of a figure's drawn size, in degrees. */
    public static final float SMALLEST = 24f;
    public static final float LARGEST = 32f;
    /** The most a figure is tilted either way, in degrees. */
    public static final float LEAN = 15f;

    /**
     * Phase lengths in ticks; a summons runs 60 + 40 + 40 = 140 ticks.
     */
    public static final int PULSE_TICKS = 60;
    public static final int CHURN_TICKS = 40;
    public static final int PULL_TICKS = 40;
    /** A summons plays a pulse, a churn and a pull in turn. */
    public static final int SUMMON_TICKS = PULSE_TICKS + CHURN_TICKS + PULL_TICKS;

    /**
     * One constellation, and everything it takes to draw it.
     *
     * @param kind   how it is summoned; {@code mega} marks a mega figure
     * @param sprite widget texture
     * @param stars  each star as a normalised {@code { x, y }}, Y down
     * @param crop   the content box of the sprite
     */
    public record Figure(
            String key,
            String species,
            String form,
            String kind,
            String sprite,
            float[][] stars,
            int[] crop
    ) {
        /**
         * Exact, case-sensitive match against the kind string from the list.
         */
        public boolean mega() {
            return kind.equals("mega");
        }
    }

    /**
     * One figure shown above the horizon.
     *
     * <p>{@code yaw} runs around the sky; {@code pitch} is measured up from the
     * horizon. Both are degrees.</p>
     *
     * @param lean degrees leaned off true
     */
    public record Placed(int figure, float yaw, float pitch, float size, float lean) { }

    /**
     * Filled at class initialisation, so any error in the list surfaces on first use of Sky. The
     * list is unmodifiable, but each figure's arrays are not copied.
     */
    private static final List<Figure> FIGURES = load();

    private Sky() { }

    public static List<Figure> figures() {
        return FIGURES;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public static Figure figure(int index) {
        return FIGURES.get(index);
    }

    /**
     * Linear scan. With duplicate keys the first one wins; an unknown key gives -1, not an
     * exception.
     */
    public static int index(String key) {
        for (int i = 0; i < FIGURES.size(); i++) {
            if (FIGURES.get(i).key().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private static List<Figure> load() {
        try (InputStream in = Sky.class.getResourceAsStream(LIST)) {
            if (in == null) {
                throw new IllegalStateException(LIST + " is missing from the jar");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return read(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("figures"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(LIST + " could not be read", e);
        }
    }

    /**
     * Package-private so it can be fed a parsed array directly. Each star keeps only its first two
     * numbers, and crop keeps as many numbers as the list gives. A missing field or a non-numeric
     * value throws.
     */
    static List<Figure> read(JsonArray array) {
        List<Figure> out = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject o = element.getAsJsonObject();
            JsonArray points = o.getAsJsonArray("stars");
            float[][] stars = new float[points.size()][];
            for (int i = 0; i < stars.length; i++) {
                JsonArray p = points.get(i).getAsJsonArray();
                stars[i] = new float[] { p.get(0).getAsFloat(), p.get(1).getAsFloat() };
            }
            JsonArray box = o.getAsJsonArray("crop");
            int[] crop = new int[box.size()];
            for (int i = 0; i < crop.length; i++) {
                crop[i] = box.get(i).getAsInt();
            }
            out.add(new Figure(
                    o.get("key").getAsString(),
                    o.get("species").getAsString(),
                    o.get("form").getAsString(),
                    o.get("kind").getAsString(),
                    o.get("sprite").getAsString(),
                    stars,
                    crop
            ));
        }
        return List.copyOf(out);
    }

    /**
     * Tonight's figures, from this player and this night.
     *
     * <p><b>Spread roughly evenly around the horizon, with jitter.</b></p>
     */
    public static List<Placed> night(long night, UUID player) {
        // The same night and player always give the same sky. The odd constant spreads consecutive
        // nights apart. Rotating the low half keeps it from cancelling the high half when the two
        // are equal.
        long seed = night * 0x9E3779B97F4A7C15L
                ^ player.getMostSignificantBits()
                ^ Long.rotateLeft(player.getLeastSignificantBits(), 17);

        SplittableRandom random = new SplittableRandom(seed);

        // Which figures, in which order.
        int[] order = new int[FIGURES.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Fisher–Yates shuffle, so every order is equally likely. Only the first PER_NIGHT entries
        // are shown.
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int keep = order[i];
            order[i] = order[j];
            order[j] = keep;
        }

        // 360 / 7 ≈ 51.4° per figure. The jitter is at most ±slice/12 ≈ ±4.3°, so the figures keep
        // their order around the sky.
        float slice = 360f / PER_NIGHT;
        float first = random.nextFloat() * 360f;
        List<Placed> out = new ArrayList<>();
        // A list shorter than PER_NIGHT shows every figure; an empty list shows none. Changing the
        // order or number of random draws changes every player's sky.
        for (int i = 0; i < Math.min(PER_NIGHT, order.length); i++) {
            float yaw = first + i * slice + (random.nextFloat() - 0.5f) * slice / 6f;
            float pitch = LOWEST + random.nextFloat() * (HIGHEST - LOWEST);
            float size = SMALLEST + random.nextFloat() * (LARGEST - SMALLEST);
            float lean = (random.nextFloat() * 2f - 1f) * LEAN;

            // yaw is at least first − 4.3°, so after % it lies in (−4.3°, 360°); a slightly
            // negative yaw is not wrapped.
            out.add(new Placed(order[i], yaw % 360f, pitch, size, lean));
        }
        return out;
    }

    /**
     * A star of a placed figure in sky angles, so the game can ask whether the
     * player's reticle is on it.
     *
     * <p>{@code star}'s coordinates are normalised and Y-down, which is an
     * image's coordinate, not the sky's; they are centred on the figure here.</p>
     *
     * @return {@code float[]{ yaw, pitch }} in degrees
     */
    public static float[] star(Placed placed, int star) {
        // A star index beyond the figure's stars throws.
        float[] s = figure(placed.figure()).stars()[star];
        // 0.5 is the figure's centre. For example, x = 1 with size 30 puts the star 15° right of
        // centre.
        double dx = (s[0] - 0.5) * placed.size();
        double dy = (s[1] - 0.5) * placed.size();

        // Turn the star by the figure's lean.
        double a = Math.toRadians(placed.lean());
        double rx = dx * Math.cos(a) - dy * Math.sin(a);
        double ry = dx * Math.sin(a) + dy * Math.cos(a);

        // Up in the sprite is up in the sky.
        return new float[] { (float) (placed.yaw() + rx), (float) (placed.pitch() - ry) };
    }

    /**
     * Whether the links join all {@code stars} stars into one figure. False
     * when there are no stars or a link names a star out of range.
     */
    public static boolean joined(int stars, int[][] links) {
        // With no stars the figure counts as not joined.
        if (stars <= 0) {
            return false;
        }

        int[] parent = new int[stars];
        for (int i = 0; i < stars; i++) {
            parent[i] = i;
        }
        // Union-find over the links. With no links, only a single star counts as joined. Each link
        // is read as its first two entries.
        for (int[] link : links) {
            if (link[0] < 0 || link[1] < 0 || link[0] >= stars || link[1] >= stars) {
                return false;
            }
            int a = root(parent, link[0]);
            int b = root(parent, link[1]);
            if (a != b) {
                parent[a] = b;
            }
        }

        int one = root(parent, 0);
        for (int i = 1; i < stars; i++) {
            if (root(parent, i) != one) {
                return false;
            }
        }
        return true;
    }

    /**
     * Path halving: each step points a node at its grandparent, which shortens later lookups.
     */
    private static int root(int[] parent, int i) {
        while (parent[i] != i) {
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    /** The summons roll, pulled out so a test holds it to its odds. */
    public static boolean summons(RandomGenerator random, double chance) {
        // nextDouble is in [0, 1), so a chance of 0 never summons and a chance of 1 always does.
        return random.nextDouble() < chance;
    }
}
