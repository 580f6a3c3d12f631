package com.cylaro.mod.casino.game;

/**
 * Three reels and a bonus wheel. A Wheel on the third reel spins the bonus
 * wheel, whose sliver is the jackpot while the reels are live.
 */
public final class PrimeWheel {

    private PrimeWheel() {
    }

    public static final int BLANK = 0;
    public static final int LAUREL = 1;
    public static final int BAR = 2;
    public static final int BAR2 = 3;
    public static final int BAR3 = 4;
    public static final int GOLD7 = 5;
    public static final int PRIME7 = 6;
    public static final int WHEEL = 7;
    public static final int REELS = 3;
    /** Reel strips, one letter a stop: - blank, L laurel, 1/2/3 bars,
     *  G gold 7, P prime 7, W wheel. Only the third reel has the wheel. */
    private static final int[] PLAIN = strip(
            "P-1-L-2-G-1-3-L-2-1-3-2-L-1-G-3-2-1-");
    /**
     * Both strips have 36 stops with a blank between symbols. The third strip differs only where
     * its W replaces a bar.
     */
    private static final int[] THIRD = strip(
            "P-1-L-2-G-1-3-L-2-W-3-2-L-1-G-3-2-1-");
    /** Stops on every reel. */
    public static final int STOPS = PLAIN.length;

    private static int[] strip(String letters) {
        int[] out = new int[letters.length()];
        // The position in this string is the symbol value, so "-L123GPW" must keep the order of
        // the constants. An unknown letter gives -1.
        for (int i = 0; i < out.length; i++) out[i] = "-L123GPW".indexOf(letters.charAt(i));
        return out;
    }

    /** The symbol at a stop on a reel. Stops wrap. */
    public static int symbol(int reel, int stop) {
        // Reel index 2 is the third reel. Stop -1 wraps to 35.
        return (reel == 2 ? THIRD : PLAIN)[Math.floorMod(stop, STOPS)];
    }

    private static boolean bar(int symbol) {
        return symbol == BAR || symbol == BAR2 || symbol == BAR3;
    }

    private static boolean seven(int symbol) {
        return symbol == PRIME7 || symbol == GOLD7;
    }

    /** What three symbols pay. */
    public static int pays(int a, int b, int c) {
        if (a == b && b == c) {
            // Three wheels cannot happen since only the third reel has one, and three blanks fall
            // through to pay 0.
            switch (a) {
                case PRIME7: return 500;
                case GOLD7: return 100;
                case BAR: return 10;
                case BAR2: return 15;
                case BAR3: return 30;
                case LAUREL: return 10;
                default: break;
            }
        }
        // Exact triples are checked first, so mixed sevens pay 40 and mixed bars pay 3 only when
        // not all alike.
        if (seven(a) && seven(b) && seven(c)) return 40;
        if (bar(a) && bar(b) && bar(c)) return 3;

        int laurels = (a == LAUREL ? 1 : 0) + (b == LAUREL ? 1 : 0) + (c == LAUREL ? 1 : 0);
        if (laurels == 2) return 5;
        if (laurels == 1) return 1;
        return 0;
    }

    public static int paysAt(int[] stops) {
        return pays(symbol(0, stops[0]), symbol(1, stops[1]), symbol(2, stops[2]));
    }

    /** A Wheel on the third reel spins the bonus wheel. */
    public static boolean spinsWheel(int[] stops) {
        return symbol(2, stops[2]) == WHEEL;
    }

    /**
     * The bonus wheel in hundredths of a degree: the jackpot sliver first,
     * then twenty-one equal wedges paying the amounts below.
     */
    public static final int TURN = 36000;
    /**
     * 300 hundredths, i.e. 3 degrees.
     */
    public static final int SLIVER = TURN / 120;
    /**
     * (36000 - 300) / 21 = 1700 exactly, so the sliver and 21 wedges fill the turn and the sector
     * never reaches 21.
     */
    public static final int WEDGE = (TURN - SLIVER) / 21;
    private static final int[] WEDGES = {50, 5, 20, 8, 30, 10, 15, 5, 25, 12, 40, 8, 20, 5, 15, 10, 25, 8, 12, 10, 5};

    public static int wedges() {
        return WEDGES.length;
    }

    public static int wedge(int index) {
        return WEDGES[index];
    }

    /** The sentinel for the jackpot sliver. */
    public static final int JACKPOT = -1;

    /** What the sliver pays when the reels are not live. */
    public static final int SLIVER_PAYS = 25;

    /**
     * What the wheel pays at a pointer position; the sliver is the jackpot
     * only while the reels are live, and pays {@link #SLIVER_PAYS} otherwise.
     */
    public static int wheelPays(int[] stops, int ptr) {
        int paid = wheelPays(ptr);
        // The sentinel -1 never leaves here while the reels are dead; it becomes 25.
        return paid == JACKPOT && !live(stops) ? SLIVER_PAYS : paid;
    }

    /** Live when the first reel shows a seven. */
    public static boolean live(int[] stops) {
        // Only the first reel decides; a gold or prime seven counts.
        return seven(symbol(0, stops[0]));
    }

    /** What the wheel pays at a pointer position, {@link #JACKPOT} on the sliver. */
    public static int wheelPays(int ptr) {
        // floorMod keeps negative and over-turn pointers in 0..35999.
        int at = Math.floorMod(ptr, TURN);

        if (at < SLIVER) return JACKPOT;

        // A pointer at 2000 gives (2000 - 300) / 1700 = 1, which pays 5.
        int sector = (at - SLIVER) / WEDGE;
        return WEDGES[sector];
    }
}
