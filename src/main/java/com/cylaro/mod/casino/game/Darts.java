package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;
import java.util.random.RandomGenerator;

/**
 * How the dartboard works: the scoring rules of each game, the sway of the throw, and
 * where a dart lands.
 *
 * Pure functions only, so both sides compute the same dart from the same inputs.
 */
public final class Darts {

    // games ----------------------------------------------------------------------------
    public static final int X501 = 0;
    public static final int X301 = 1;
    public static final int CRICKET = 2;
    public static final int CLOCK = 3;
    /**
     * The number of games; game ids run from 0 below it.
     */
    public static final int GAMES = 4;

    // actions -----------------------------------------------------------------------------
    public static final int THROW = 1;
    public static final int GAME = 2;
    public static final int NEW = 3;

    public static final int CHARGE = 4;
    public static final int PLAYERS = 4;
    public static final int DARTS_A_TURN = 3;

    /** Legs needed to win the match. */
    public static final int LEGS_TO_WIN = 2;

    // phases ------------------------------------------------------------------------------
    public static final int BULL_UP = 0;
    public static final int PLAYING = 1;
    public static final int LEG_WON = 2;
    public static final int MATCH_WON = 3;

    // geometry, millimetres from the bull ----------------------------------------------------
    public static final double BULL = 6.35;
    public static final double OUTER_BULL = 15.9;
    public static final double TREBLE_IN = 99.0;
    public static final double TREBLE_OUT = 107.0;
    public static final double DOUBLE_IN = 162.0;
    public static final double DOUBLE_OUT = 170.0;
    public static final double BOARD = 225.5;

    /** Clockwise from the top. */
    public static final int[] SECTORS = {
            20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5
    };
    /** Cricket is 15 to 20, and the bull. */
    public static final int[] CRICKET_NUMBERS = {20, 19, 18, 17, 16, 15, 25};

    // strength: the strength that lands on the aim, and mm of drop per unit of strength off it.
    public static final double TRUE = 0.55;
    public static final double DROP = 260.0;

    /** Random scatter in mm: sober, plus what full drunkenness adds. */
    public static final double STEADY = 3.0;
    public static final double SHAKY = 10.0;
    public static final double CHARGE_SECONDS = 1.1;
    public static final double TRUE_BAND = 0.04;

    // sway: mm of orbit when sober and at full drunkenness, mm more that builds up over
    // SWAY_GROWN seconds of holding, and the seconds the first sway takes to come in.
    public static final double SWAY = 13.0;
    public static final double SWAY_TIPSY = 34.0;
    public static final double SWAY_GROWS = 14.0;
    public static final double SWAY_GROWN = 2.5;
    public static final double SWAY_COMES = 0.35;

    private Darts() {
    }

    public static String name(int game) {
        return switch (game) {
            case X301 -> "301";
            case CRICKET -> "Cricket";
            case CLOCK -> "Round the Clock";
            // Any id that is not a known game is treated as 501, as in start.
            default -> "501";
        };
    }

    public static int start(int game) {
        // Cricket starts with no points; Round the Clock starts on 1.
        return switch (game) {
            case X301 -> 301;
            case CLOCK -> 1;
            case CRICKET -> 0;
            default -> 501;
        };
    }

    /** Only the x01 games count down. */
    public static boolean countsDown(int game) {
        return game == X501 || game == X301;
    }

    // the board -------------------------------------------------------------------------

    /**
     * Where one dart landed: the number and its multiplier. 50 is the bull, 25 the outer
     * bull, and times 0 a miss.
     */
    public record Hit(int number, int times) {
        public static final Hit MISS = new Hit(0, 0);

        /** Points scored; the bulls count their face value. */
        public int points() {
            // The inner bull is stored as 50 with times 1, so its points are not multiplied.
            return number == 50 || number == 25 ? number : number * times;
        }

        public boolean isDouble() {
            // The inner bull counts as a double both for opening 301 and for finishing.
            return times == 2 || number == 50;
        }

        public String said() {
            if (times == 0) {
                return "Miss";
            }
            if (number == 50) {
                return "Bull";
            }
            if (number == 25) {
                return "25";
            }
            return (times == 3 ? "Treble " : times == 2 ? "Double " : "") + number;
        }

        /** Short label for a scoreboard. */
        public String shortSaid() {
            if (times == 0) {
                return "-";
            }
            if (number == 50) {
                return "Bull";
            }
            if (number == 25) {
                return "25";
            }
            return (times == 3 ? "T" : times == 2 ? "D" : "") + number;
        }
    }

    public static Hit hit(double x, double y) {
        double r = Math.hypot(x, y);
        if (r <= BULL) {
            return new Hit(50, 1);
        }
        if (r <= OUTER_BULL) {
            return new Hit(25, 1);
        }
        if (r > DOUBLE_OUT) {
            return Hit.MISS;
        }
        // Arguments are swapped so the angle is measured clockwise from +y, the top of the board.
        double angle = Math.toDegrees(Math.atan2(x, y));
        // The 9 degree shift centres each 18 degree sector on its number: -5 degrees gives sector
        // 0 (20), 10 degrees gives sector 1 (1), -10 degrees wraps to sector 19 (5).
        int sector = Math.floorMod((int) Math.floor((angle + 9) / 18.0), SECTORS.length);
        // The upper bound of the double ring was already checked above.
        int times = r >= DOUBLE_IN ? 2 : r >= TREBLE_IN && r <= TREBLE_OUT ? 3 : 1;
        return new Hit(SECTORS[sector], times);
    }

    // x01 --------------------------------------------------------------------------------

    /** A count after one dart, whether it bust, and whether the player has doubled in. */
    public record Counted(int count, boolean bust, boolean opened) {
    }

    /**
     * A dart against a count-down start. 301 must be opened with a double. Double-out:
     * the winning dart must be a double, and any dart that would go below zero, or to
     * one, is a bust back to the start of the turn.
     */
    public static Counted x01(int game, int count, int turnStart, boolean opened, Hit hit) {
        // Until opened, any non-double scores nothing but is not a bust; the opening double itself
        // scores.
        if (game == X301 && !opened) {
            if (!hit.isDouble()) {
                return new Counted(count, false, false);
            }
            opened = true;
        }
        int after = count - hit.points();
        // A count of 1 is a bust because no double finishes it. From 32, D16 wins; from 40, T20
        // busts.
        if (after < 0 || after == 1 || (after == 0 && !hit.isDouble())) {
            return new Counted(turnStart, true, opened);
        }
        return new Counted(after, false, opened);
    }

    /**
     * The finish with the fewest darts within the darts left. Empty means there is none
     * in this many darts.
     */
    public static List<String> checkout(int count, int darts) {
        // 170 is the highest finish, T20 T20 Bull; below 2 no double is left.
        if (count < 2 || count > 170) {
            return List.of();
        }
        // Tries one dart, then two and so on, so the shortest route comes first.
        for (int n = 1; n <= darts; n++) {
            List<String> found = new ArrayList<>();
            if (finish(count, n, found)) {
                return found;
            }
        }
        return List.of();
    }

    /** A label back to the board it points at. */
    public static Hit target(String dart) {
        if (dart.equals("Bull")) {
            return new Hit(50, 1);
        }
        if (dart.equals("25")) {
            return new Hit(25, 1);
        }
        int times = dart.startsWith("T") ? 3 : dart.startsWith("D") ? 2 : 1;
        return new Hit(Integer.parseInt(times == 1 ? dart : dart.substring(1)), times);
    }

    public static Hit nextOut(int count, int dartsLeft) {
        List<String> out = checkout(count, dartsLeft);
        return out.isEmpty() ? null : target(out.get(0));
    }

    /**
     * Doubles in the order they are preferred as a finishing dart; the bull is tried last.
     */
    private static final int[] FINISH_ON = {16, 20, 8, 18, 12, 10, 4, 14, 6, 2, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1};

    private static boolean finish(int count, int darts, List<String> out) {
        List<int[]> doubles = new ArrayList<>();
        for (int d : FINISH_ON) {
            doubles.add(new int[]{d * 2, d});
        }
        doubles.add(new int[]{50, 25});
        for (int[] last : doubles) {
            int rest = count - last[0];
            if (rest < 0) {
                continue;
            }
            List<String> setup = new ArrayList<>();
            // A route must use exactly this many darts; shorter routes were already tried by the
            // caller.
            if (rest == 0 ? darts == 1 : darts > 1 && setUp(rest, darts - 1, setup)) {
                out.addAll(setup);
                out.add(last[1] == 25 ? "Bull" : "D" + last[1]);
                return true;
            }
        }
        return false;
    }

    private static boolean setUp(int rest, int darts, List<String> out) {
        if (darts == 1) {
            String one = oneDart(rest);
            if (one == null) {
                return false;
            }
            out.add(one);
            return true;
        }
        // trebles first, then the bulls, then the singles
        List<int[]> firsts = new ArrayList<>();
        for (int t = 20; t >= 1; t--) {
            firsts.add(new int[]{t * 3, 3, t});
        }
        firsts.add(new int[]{25, 1, 25});
        firsts.add(new int[]{50, 1, 50});
        for (int s = 20; s >= 1; s--) {
            firsts.add(new int[]{s, 1, s});
        }
        for (int[] first : firsts) {
            int left = rest - first[0];
            // Each dart still to come must score at least 1.
            if (left < 1) {
                continue;
            }
            List<String> tail = new ArrayList<>();
            if (setUp(left, darts - 1, tail)) {
                out.add(first[1] == 3 ? "T" + first[2] : first[2] == 50 ? "Bull" : String.valueOf(first[2]));
                out.addAll(tail);
                return true;
            }
        }
        return false;
    }

    private static String oneDart(int points) {
        // Prefers a single, then a treble, the bulls, then a double: 36 gives T12, 40 gives D20.
        if (points >= 1 && points <= 20) {
            return String.valueOf(points);
        }
        if (points % 3 == 0 && points / 3 <= 20) {
            return "T" + (points / 3);
        }
        if (points == 25) {
            return "25";
        }
        if (points == 50) {
            return "Bull";
        }
        if (points % 2 == 0 && points / 2 <= 20) {
            return "D" + (points / 2);
        }
        return null;
    }

    // cricket ------------------------------------------------------------------------------

    public static int cricketIndex(Hit hit) {
        // The inner bull shares the bull's slot.
        int n = hit.number() == 50 ? 25 : hit.number();
        for (int i = 0; i < CRICKET_NUMBERS.length; i++) {
            if (CRICKET_NUMBERS[i] == n) {
                return i;
            }
        }
        return -1;
    }

    public static int cricketMarks(Hit hit) {
        // The inner bull is worth two marks, the outer bull one.
        return hit.number() == 50 ? 2 : hit.number() == 25 ? 1 : hit.times();
    }

    /**
     * A dart; the points it scores. Marks are capped at three; marks past three score
     * while any other player still has the number open.
     */
    public static int cricket(int[][] marks, boolean[] playing, int player, Hit hit) {
        int i = cricketIndex(hit);
        if (i < 0) {
            return 0;
        }
        int had = marks[player][i];
        int add = cricketMarks(hit);
        marks[player][i] = Math.min(3, had + add);
        // Marks beyond three score. Holding 2, a treble closes the number and scores 2 × the
        // number; holding 0, a double scores nothing.
        int over = had + add - Math.max(3, had);
        if (over <= 0) {
            return 0;
        }
        boolean open = false;
        for (int p = 0; p < marks.length; p++) {
            if (p != player && playing[p] && marks[p][i] < 3) {
                open = true;
            }
        }
        return open ? over * CRICKET_NUMBERS[i] : 0;
    }

    public static boolean cricketWon(int[][] marks, int[] points, boolean[] playing, int player) {
        for (int m : marks[player]) {
            if (m < 3) {
                return false;
            }
        }
        for (int p = 0; p < points.length; p++) {
            // A tie on points is enough to win once every number is closed.
            if (p != player && playing[p] && points[p] > points[player]) {
                return false;
            }
        }
        return true;
    }

    // round the clock ----------------------------------------------------------------------

    /** The target after 20: the bull. */
    public static final int CLOCK_BULL = 21;

    /** A dart: 1..20 in order, any ring of the number counts, then either bull finishes. */
    public static int clock(int target, Hit hit) {
        if (target == CLOCK_BULL) {
            // Either bull returns 22, which clockWon treats as finished.
            return hit.number() == 50 || hit.number() == 25 ? CLOCK_BULL + 1 : target;
        }
        // Any ring of the target advances only one number, whatever the multiplier.
        return hit.number() == target && hit.times() > 0 ? target + 1 : target;
    }

    public static boolean clockWon(int target) {
        return target > CLOCK_BULL;
    }

    // the throw ------------------------------------------------------------------------------

    /**
     * The charge bar: rises from 0 to 1 over CHARGE_SECONDS, falls back to 0 over the
     * next, and so on.
     */
    public static double charge(double seconds) {
        double pass = Math.max(0, seconds) / CHARGE_SECONDS;
        double into = pass - Math.floor(pass);
        // At 1.65 s pass is 1.5 on a falling stretch, giving 0.5. Negative seconds read as 0.
        return (long) Math.floor(pass) % 2 == 0 ? into : 1 - into;
    }

    /**
     * The aim's sway after {@code seconds} held, for a drunkenness of 0..1: a
     * two-harmonic drift per axis whose phases and frequencies come from the seed, and
     * whose reach grows with how long the arm has been held and how drunk the thrower is.
     */
    public static double[] sway(long seed, double seconds, double tipsy) {
        // The draws must stay in this order, or the same seed gives a different path.
        SplittableRandom r = new SplittableRandom(seed);
        double a = r.nextDouble() * Math.PI * 2;
        double b = r.nextDouble() * Math.PI * 2;
        double fx = 0.48 + r.nextDouble() * 0.14;
        double fy = 0.71 + r.nextDouble() * 0.16;
        double held = Math.max(0, seconds);
        // Sober, held 1 s: the first part is fully in, so 13 + 14 × 0.4 = 18.6 mm.
        double reach = Math.min(1, held / SWAY_COMES)
                * (SWAY + SWAY_TIPSY * Math.max(0, Math.min(1, tipsy)))
                + SWAY_GROWS * Math.min(1, held / SWAY_GROWN);
        double t = Math.PI * 2 * seconds;
        double x = reach * (0.75 * Math.sin(fx * t + a) + 0.25 * Math.sin(2.3 * fx * t + b));
        double y = reach * 0.8 * (0.7 * Math.sin(fy * t + b) + 0.3 * Math.sin(1.7 * fy * t + a));
        return new double[]{x, y};
    }

    /**
     * Where a thrown dart lands, as millimetres from the bull: the aimed point, the sway,
     * a random scatter, and a height offset for strength away from TRUE.
     */
    public static double[] land(double aimX, double aimY, double strength, double held, long seed,
                                double tipsy, RandomGenerator random) {
        double[] s = sway(seed, held, tipsy);
        // Sober the scatter is 3 mm per axis; fully drunk it is 13 mm.
        double scatter = STEADY + SHAKY * Math.max(0, Math.min(1, tipsy));
        double x = aimX + s[0] + random.nextGaussian() * scatter;
        // Strength above TRUE raises the dart: 0.65 lands 0.1 × 260 = 26 mm higher.
        double y = aimY + s[1] + (strength - TRUE) * DROP + random.nextGaussian() * scatter;
        return new double[]{x, y};
    }

    /**
     * The throw in one int: the strength (0..1) in the low 10 bits, then the seconds held
     * in milliseconds, capped at 16.383s, in the next 14.
     */
    public static int packThrow(double strength, double held) {
        int s = (int) Math.round(Math.max(0, Math.min(1, strength)) * 1023.0);
        int ms = (int) Math.round(Math.max(0, Math.min(16.383, held)) * 1000.0);
        // 16383 ms is 2^14 - 1, so the whole throw fits in 24 bits and the int stays non-negative.
        // Strength 0.5, held 2 s packs 512 | 2000 << 10.
        return s | ms << 10;
    }

    public static double[] unpackThrow(int packed) {
        // The unsigned shift and mask reverse the packing; strength comes back in steps of 1/1023.
        return new double[]{(packed & 0x3FF) / 1023.0, (packed >>> 10 & 0x3FFF) / 1000.0};
    }

    /** The power meter, held: sweeps from 0 to 1 and back every 1.4 seconds. */
    public static double meter(double seconds) {
        // 0 at 0 s, 1 at 0.7 s, 0 again at 1.4 s.
        return 0.5 - 0.5 * Math.cos(seconds * Math.PI * 2 / 1.4);
    }

    /** A point in one long, at a tenth of a millimetre, clamped to ±3000. */
    public static long pack(double x, double y) {
        // ±30000 tenths fit in 32 bits; the mask stops a negative value's sign bits spilling into
        // the other half.
        long px = Math.round(Math.max(-3000, Math.min(3000, x)) * 10) & 0xFFFFFFFFL;
        long py = Math.round(Math.max(-3000, Math.min(3000, y)) * 10) & 0xFFFFFFFFL;
        return px << 32 | py;
    }

    public static double[] unpack(long packed) {
        // The int casts bring back the sign of each half.
        return new double[]{(int) (packed >> 32) / 10.0, (int) packed / 10.0};
    }
}
