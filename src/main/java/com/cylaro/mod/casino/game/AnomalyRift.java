package com.cylaro.mod.casino.game;

import java.util.random.RandomGenerator;

/**
 * Anomaly Rift: five reels of three rows, each row a line paying from the left. Three rifts
 * anywhere on the paid spin open the rift for free spins; five cores along a row win the jackpot.
 * The pays return about 95% of the bets, as the sibling machines do; the jackpot comes about once
 * in 100,000 rounds.
 */
public final class AnomalyRift {

    private AnomalyRift() {
    }

    /** The rift only opens the free spins; it pays on no line. */
    public static final int RIFT = 0;
    public static final int CORE = 1;
    public static final int COMET = 2;
    public static final int PLANET = 3;
    public static final int MOON = 4;
    public static final int STAR = 5;
    public static final int DUST = 6;

    public static final int SYMBOLS = 7;

    public static final int REELS = 5;
    public static final int ROWS = 3;
    public static final int CELLS = REELS * ROWS;

    /** Rifts the paid spin needs to open the rift, and the free spins it then gives. */
    public static final int OPENS = 3;
    public static final int FREE_SPINS = 8;

    /** How likely each symbol is on a draw; the weights sum to 100, so each is a percent. */
    private static final int[] WEIGHTS = {4, 8, 10, 13, 17, 21, 27};

    // What a row pays, in hundredths of the bet, for three, four and five alike from the left.
    // One row per symbol from CORE on.
    private static final int[][] PAYS = {
        { 3000, 15000, 50000 }, // CORE
        { 1500, 6000, 30000 },  // COMET
        { 900, 3000, 12000 },   // PLANET
        { 600, 1800, 6000 },    // MOON
        { 400, 1200, 3600 },    // STAR
        { 250, 600, 2400 },     // DUST
    };

    /** The index of a cell: reel by reel, row zero the top. */
    public static int cell(int reel, int row) {
        return reel * ROWS + row;
    }

    private static int draw(RandomGenerator random) {
        int roll = random.nextInt(100);
        for (int s = 0; s < SYMBOLS; s++) {
            roll -= WEIGHTS[s];
            if (roll < 0) {
                return s;
            }
        }
        return SYMBOLS - 1;
    }

    /** How many alike a row shows from the left. */
    private static int run(int[] grid, int row) {
        int run = 1;
        while (run < REELS && grid[cell(run, row)] == grid[cell(0, row)]) {
            run++;
        }
        return run;
    }

    /** What a grid pays, all rows together: three or more alike from the left, the rift aside. */
    private static long pays(int[] grid) {
        long sum = 0;
        for (int row = 0; row < ROWS; row++) {
            int s = grid[cell(0, row)], run = run(grid, row);
            if (s != RIFT && run >= 3) {
                sum += PAYS[s - 1][run - 3];
            }
        }
        return sum;
    }

    /** Five cores along a row. */
    private static boolean jackpot(int[] grid) {
        for (int row = 0; row < ROWS; row++) {
            if (grid[cell(0, row)] == CORE && run(grid, row) == REELS) {
                return true;
            }
        }
        return false;
    }

    /**
     * A whole round: the paid spin, then the free spins if it showed {@link #OPENS} rifts or more. Each
     * frame's mark is the free spins still to come after it.
     */
    public static Round round(RandomGenerator random) {
        Round.Builder round = new Round.Builder(CELLS);
        int left = 0;
        for (int f = 0; f <= left; f++) {
            int[] grid = new int[CELLS];
            int rifts = 0;
            for (int i = 0; i < CELLS; i++) {
                grid[i] = draw(random);
                rifts += grid[i] == RIFT ? 1 : 0;
            }
            // Only the paid spin can open the rift; rifts in the free spins are blanks.
            if (f == 0 && rifts >= OPENS) {
                left = FREE_SPINS;
            }
            int at = round.add(grid, left - f, pays(grid));
            if (jackpot(grid)) {
                round.jackpot(at);
            }
        }
        return round.build();
    }
}
