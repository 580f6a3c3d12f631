package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the books for shuffleboard: which weights have been delivered, where they lie,
 * and, at the end of an end, what the end is worth.
 *
 * Up to four sides play on the same court. Weights are numbered by side, four to a side.
 */
public final class Shuffle {
    private Shuffle() {}

    /**
     * Weight w belongs to side w / EACH. There are always 16 slots, whatever the number of sides.
     */
    public static final int EACH = 4, SIDES = 4, SEATS = 4, TO_WIN = 15, WEIGHTS = SIDES * EACH;
    public static final int PRACTICE = 0, SINGLES = 1, DOUBLES = 2, FREE = 3;

    /** Half the court's width and half its length; a weight past either is off. The centreline is zero. */
    public static final double HALF_WIDE = 0.36, HALF_LONG = 3.30;

    /** The radius of a weight, and the depth of the four-point band at the far end. */
    public static final double WEIGHT = 0.07;

    /** How far from the far end a weight still scores three, two and one. */
    public static final double THREE = 0.45, TWO = 0.95, ONE = 1.60;

    /**
     * SLIDE is the deceleration of a sliding weight, TOP_SPEED its speed at full strength,
     * and KNOCK the restitution between weights.
     */
    public static final double SLIDE = 0.85, TOP_SPEED = 3.60, KNOCK = 0.90;
    /**
     * STEP is in seconds, so LONGEST is 15 seconds. STEPS_A_TICK is 1 / (20 / 240) = 12.
     */
    public static final double STEP = 1 / 240.0;
    public static final int LONGEST = 3600;
    public static final int STEPS_A_TICK = (int) Math.round(1 / (20 * STEP));
    public static final int SLIDE_ONE = 1, NEW = 2, CHARGE = 3;
    /** Seconds for strength to climb from nothing to full; it then falls back at the same rate. */
    public static final double DRAW_SECONDS = 1.2;
    /** Where a delivery starts, and the line a weight must reach not to be dead. */
    public static final double FROM = -3.05, FOUL = HALF_LONG - ONE;

    public static int game(int players, int picked) {
        // One player or none gets practice, two get singles and three get free for all. Only four
        // or more use the picked game.
        return players <= 1 ? PRACTICE : players == 2 ? SINGLES : players == 3 ? FREE : picked;
    }

    /** Free for all has a side for each player; every other game has two. */
    public static int sides(int game, int players) { return game == FREE ? players : 2; }

    public static String name(int game) {
        return switch (game) {
            case SINGLES -> "Shuffleboard";
            case DOUBLES -> "Shuffleboard doubles";
            case FREE -> "Shuffleboard: free for all";
            default -> "Shuffleboard: practice";
        };
    }

    /** Where each weight lies, whether it has been played, and whether it has gone off the court. */
    public static final class Board {
        public final double[] x = new double[WEIGHTS], y = new double[WEIGHTS];
        public final boolean[] played = new boolean[WEIGHTS], off = new boolean[WEIGHTS];

        public Board copy() {
            Board b = new Board();
            System.arraycopy(x, 0, b.x, 0, WEIGHTS);
            System.arraycopy(y, 0, b.y, 0, WEIGHTS);
            System.arraycopy(played, 0, b.played, 0, WEIGHTS);
            System.arraycopy(off, 0, b.off, 0, WEIGHTS);
            return b;
        }

        /** A weight that has been played and is still on the court. */
        public boolean on(int weight) { return played[weight] && !off[weight]; }
    }

    public interface Frames { void at(int step, Board board); }

    /**
     * Delivers one weight from {@code across} at the given lean and strength, and runs the court
     * until everything has stopped or LONGEST steps have passed. Each step goes to {@code frames},
     * if there is one; returns the last step.
     */
    public static int slide(Board board, int weight, double across, double lean, double strength, Frames frames) {
        double[] vx = new double[WEIGHTS], vy = new double[WEIGHTS];
        board.played[weight] = true;
        board.off[weight] = false;
        // 0.29 + WEIGHT = HALF_WIDE, so the weight starts on the court.
        board.x[weight] = Math.max(-0.29, Math.min(0.29, across));
        board.y[weight] = FROM;
        double speed = TOP_SPEED * Math.max(0, Math.min(1, strength));
        // A lean of zero sends the weight straight up the court, towards positive y.
        vx[weight] = Math.sin(lean) * speed;
        vy[weight] = Math.cos(lean) * speed;

        // This is the speed lost per step: 0.85 / 240, about 0.0035.
        double slow = SLIDE * STEP;
        int step;
        for (step = 0; step < LONGEST; step++) {
            boolean moving = false;
            for (int i = 0; i < WEIGHTS; i++) {
                if (!board.on(i)) continue;
                double s = Math.hypot(vx[i], vy[i]);
                // A weight slower than one step's loss stops instead of reversing.
                if (s <= slow) { vx[i] = vy[i] = 0; continue; }
                moving = true;
                vx[i] -= vx[i] / s * slow;
                vy[i] -= vy[i] / s * slow;
                board.x[i] += vx[i] * STEP;
                board.y[i] += vy[i] * STEP;
                // A weight goes off only past a side or the far end. Nothing is checked behind the
                // start.
                if (Math.abs(board.x[i]) > HALF_WIDE || board.y[i] > HALF_LONG) {
                    board.off[i] = true;
                    vx[i] = vy[i] = 0;
                }
            }
            // Collisions are settled after all weights have moved, each pair once.
            for (int i = 0; i < WEIGHTS; i++) {
                if (!board.on(i)) continue;
                for (int j = i + 1; j < WEIGHTS; j++) {
                    if (!board.on(j)) continue;
                    double dx = board.x[j] - board.x[i], dy = board.y[j] - board.y[i];
                    double d = Math.hypot(dx, dy);
                    // Coincident centres give no direction to push along, so they are skipped.
                    if (d >= 2 * WEIGHT || d < 1e-12) continue;
                    double nx = dx / d, ny = dy / d, overlap = 2 * WEIGHT - d;
                    board.x[i] -= nx * overlap / 2;
                    board.y[i] -= ny * overlap / 2;
                    board.x[j] += nx * overlap / 2;
                    board.y[j] += ny * overlap / 2;
                    // along > 0 means the pair is closing. Equal masses split the impulse evenly.
                    double along = (vx[i] - vx[j]) * nx + (vy[i] - vy[j]) * ny;
                    if (along <= 0) continue;
                    // Head-on at 1 into a still weight, push is 0.95: the striker keeps 0.05.
                    double push = (1 + KNOCK) * along / 2;
                    vx[i] -= push * nx;
                    vy[i] -= push * ny;
                    vx[j] += push * nx;
                    vy[j] += push * ny;
                }
            }
            // The live board is passed after collisions on every step, including the last.
            if (frames != null) frames.at(step, board);
            if (!moving) return step;
        }
        // LONGEST is returned with weights possibly still moving.
        return step;
    }

    /**
     * Strength for how long the handle has been held: it climbs to full, falls back to nothing,
     * and so on for as long as the handle is held.
     */
    public static double strength(double seconds) {
        // This is a triangle wave: 0.6 s gives 0.5, 1.2 s gives 1, 1.8 s gives 0.5 and 2.4 s gives
        // 0.
        double pass = Math.max(0, seconds) / DRAW_SECONDS;
        double into = pass - Math.floor(pass);
        return (long) Math.floor(pass) % 2 == 0 ? into : 1 - into;
    }

    /** Where a lone weight delivered with that strength and lean comes to rest. */
    public static double[] stops(double lean, double strength) {
        double v = TOP_SPEED * Math.max(0, Math.min(1, strength));
        // d = v² / 2a for constant deceleration, with no collisions or edges. Full strength
        // travels 12.96 / 1.7, about 7.6.
        double d = v * v / (2 * SLIDE);
        return new double[]{Math.sin(lean) * d, FROM + Math.cos(lean) * d};
    }

    public static boolean deadShort(Board board, int weight) {
        // A weight short of FOUL is taken off. Returns whether that happened.
        if (!board.on(weight) || board.y[weight] >= FOUL) return false;
        board.off[weight] = true;
        return true;
    }

    /** The points a weight lying at {@code y} scores. */
    public static int worth(double y) {
        // Bounds are strict: y = 3.25 scores 4, and a fromEnd of exactly ONE scores 0.
        double fromEnd = HALF_LONG - y;
        if (fromEnd < WEIGHT) return 4;
        if (fromEnd < THREE) return 3;
        if (fromEnd < TWO) return 2;
        if (fromEnd < ONE) return 1;
        return 0;
    }

    /**
     * Awards the end: the side with the farthest weight scores each of its weights that lies
     * beyond every other side's farthest. Returns the side and its points, or -1 and nothing.
     */
    public static int[] score(Board board, int sides) {
        double[] far = new double[sides];
        // -1e9 marks a side with no weight on court.
        Arrays.fill(far, -1e9);
        for (int w = 0; w < sides * EACH; w++)
            if (board.on(w)) far[w / EACH] = Math.max(far[w / EACH], board.y[w]);

        int best = -1;
        for (int s = 0; s < sides; s++)
            if (far[s] > -1e9 && (best < 0 || far[s] > far[best])) best = s;
        if (best < 0) return new int[]{-1, 0};

        double others = -1e9;
        // others stays -1e9 when only best is on court, so all its weights count.
        for (int s = 0; s < sides; s++) if (s != best) others = Math.max(others, far[s]);

        int points = 0;
        for (int w = best * EACH; w < (best + 1) * EACH; w++)
            if (board.on(w) && board.y[w] > others) points += worth(board.y[w]);
        return points == 0 ? new int[]{-1, 0} : new int[]{best, points};
    }

    /**
     * All the weights in the order they are thrown: one from each side in turn, starting
     * with side {@code first}, four times over.
     */
    public static List<Integer> order(int first, int sides) {
        List<Integer> out = new ArrayList<>();
        for (int k = 0; k < EACH; k++)
            for (int j = 0; j < sides; j++) out.add(((first + j) % sides) * EACH + k);
        return out;
    }
}
