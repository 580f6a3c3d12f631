package com.cylaro.mod.casino.game;

/**
 * Triple Crown: three reels on one strip, with hold and nudge plays.
 */
public final class TripleCrown {

    public static final int BLANK = 0;
    public static final int LAUREL = 1;
    public static final int BAR = 2;
    public static final int BAR2 = 3;
    public static final int BAR3 = 4;
    public static final int SEVEN = 5;
    public static final int CROWN = 6;

    public static final int REELS = 3;

    /**
     * The reel strip, one letter per stop, read against {@code - L 1 2 3 7 C}
     * for blank, laurel, bar, double bar, triple bar, seven and crown.
     */
    private static final int[] STRIP = strip("C-1-L-2-7-1-3-L-1-2-1-3-L-1-2-7-3-1-");

    /**
     * The strip has 36 stops, so WHOLE = 36³ = 46656.
     */
    public static final int STOPS = STRIP.length;

    /** Plays 0..6 keep the reels their bit mask names and respin the rest;
     *  KEEP keeps all three; plays from NUDGES on nudge one reel a stop. */
    public static final int KEEP = 7;
    public static final int NUDGES = 8;

    public static final long WHOLE = (long) STOPS * STOPS * STOPS;

    private static int[] strip(String letters) {
        int[] out = new int[letters.length()];
        for (int i = 0; i < out.length; i++) {
            // A letter outside the key maps to -1, which pays nothing.
            out[i] = "-L1237C".indexOf(letters.charAt(i));
        }
        return out;
    }

    /** The symbol at a stop, wrapping around the strip. */
    public static int symbol(int stop) {
        // floorMod makes negative stops wrap: -1 is the last stop.
        return STRIP[Math.floorMod(stop, STOPS)];
    }

    private static boolean bar(int symbol) {
        return symbol == BAR || symbol == BAR2 || symbol == BAR3;
    }

    /**
     * The pays. Three of a kind: laurel or bar ×4, double bar ×10, triple bar
     * ×20, seven ×50, crown ×300; mixed bars ×2; anything else nothing.
     */
    public static int pays(int a, int b, int c) {
        // Three of a kind is checked first, so three equal bars pay their own rate rather than the
        // mixed ×2. Three blanks pay nothing.
        if (a == b && b == c) {
            return switch (a) {
                case CROWN -> 300;
                case SEVEN -> 50;
                case BAR3 -> 20;
                case BAR2 -> 10;
                case BAR, LAUREL -> 4;
                default -> 0;
            };
        }
        if (bar(a) && bar(b) && bar(c)) {
            return 2;
        }
        return 0;
    }

    /** The pay for whatever triple a stop set actually shows. */
    public static int paysAt(int[] stops) {
        return PAYS[Math.floorMod(stops[0], STOPS)]
                [Math.floorMod(stops[1], STOPS)]
                [Math.floorMod(stops[2], STOPS)];
    }

    /** A hold mask: bit i keeps reel i; keeping all three is not a hold. */
    public static boolean holds(long mask) {
        return mask >= 0 && mask <= 6;
    }

    /** The play that nudges a reel one stop up or down. */
    public static int nudge(int reel, int step) {
        // Reel r nudged down is play 8 + 2r and nudged up is 9 + 2r, giving plays 8..13. Any
        // positive step counts as up; zero or less counts as down.
        return NUDGES + reel * 2 + (step > 0 ? 1 : 0);
    }

    /**
     * Only meaningful for plays from NUDGES on.
     */
    public static int nudgedReel(int play) {
        return (play - NUDGES) / 2;
    }

    public static int nudgedStep(int play) {
        return (play - NUDGES) % 2 == 1 ? 1 : -1;
    }

    /**
     * What a play is worth from these stops: its total pay over every outcome
     * it can land on, scaled so each play counts {@link #WHOLE} outcomes.
     */
    public static long worth(int[] stops, int play) {
        int a = Math.floorMod(stops[0], STOPS);
        int b = Math.floorMod(stops[1], STOPS);
        int c = Math.floorMod(stops[2], STOPS);

        // A nudge has one certain outcome, so its pay counts WHOLE times to match the hold sums.
        if (play >= NUDGES) {
            int[] t = {a, b, c};
            t[nudgedReel(play)] += nudgedStep(play);
            return paysAt(t) * WHOLE;
        }

        // The play number is the mask of kept reels. OVER_TWO sums over STOPS² outcomes, so it is
        // scaled by STOPS; OVER_ONE sums over STOPS outcomes, so it is scaled by STOPS². Every
        // play therefore totals over 46656 outcomes and can be compared directly.
        return switch (play) {
            case 0 -> OVER_ALL;
            case 1 -> OVER_TWO[0][a] * STOPS;
            case 2 -> OVER_TWO[1][b] * STOPS;
            case 3 -> OVER_ONE[2][a][b] * STOPS * STOPS;
            case 4 -> OVER_TWO[2][c] * STOPS;
            case 5 -> OVER_ONE[1][a][c] * STOPS * STOPS;
            case 6 -> OVER_ONE[0][b][c] * STOPS * STOPS;
            case KEEP -> PAYS[a][b][c] * WHOLE;
            default -> throw new IllegalArgumentException("No such play: " + play);
        };
    }

    /**
     * The play with the highest worth. Only nudges 8..13 and holds 0..7 are tried.
     */
    public static int best(int[] stops) {
        int best = KEEP;
        long most = worth(stops, KEEP);
        for (int nudge = NUDGES; nudge < NUDGES + REELS * 2; nudge++) {
            long value = worth(stops, nudge);
            if (value > most) {
                most = value;
                best = nudge;
            }
        }
        // On a tie the earlier play stays: keeping all, then the nudges, then
        // the holds from the highest mask down.
        for (int keep = REELS * 2; keep >= 0; keep--) {
            long value = worth(stops, keep);
            if (value > most) {
                most = value;
                best = keep;
            }
        }
        return best;
    }

    // The pay of every stop triple, with its sums over one free reel and over
    // two free reels, so a hold's worth is a lookup.
    private static final int[][][] PAYS = new int[STOPS][STOPS][STOPS];
    private static final long[][][] OVER_ONE = new long[3][STOPS][STOPS];   // [free reel][other stops]
    private static final long[][] OVER_TWO = new long[3][STOPS];            // [kept reel][stop]
    private static final long OVER_ALL;

    static {
        // Static initialisers run in source order, so STRIP and STOPS are already set here. Moving
        // the tables above STRIP would size them from an unset strip.
        long all = 0;
        for (int a = 0; a < STOPS; a++) {
            for (int b = 0; b < STOPS; b++) {
                for (int c = 0; c < STOPS; c++) {
                    // Each triple's pay goes into the three one-free-reel sums, the three
                    // two-free-reel sums and the total.
                    int pay = pays(STRIP[a], STRIP[b], STRIP[c]);
                    PAYS[a][b][c] = pay;
                    OVER_ONE[0][b][c] += pay;
                    OVER_ONE[1][a][c] += pay;
                    OVER_ONE[2][a][b] += pay;
                    OVER_TWO[0][a] += pay;
                    OVER_TWO[1][b] += pay;
                    OVER_TWO[2][c] += pay;
                    all += pay;
                }
            }
        }
        OVER_ALL = all;
    }
}
