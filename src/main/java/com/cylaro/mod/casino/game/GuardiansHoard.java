package com.cylaro.mod.casino.game;

import java.util.random.RandomGenerator;

/**
 * Guardians: Ultimate Hoard, a hold-and-respin coin feature. Fifteen places; six coins on the
 * starting spin open the respins, every respin that lands a coin restores them to three, and the
 * round pays the sum of the coins once the respins run out or the board is full.
 */
public final class GuardiansHoard {

    private GuardiansHoard() {
    }

    /** Board size. */
    public static final int COLUMNS = 5;

    public static final int ROWS = 3;

    public static final int PLACES = COLUMNS * ROWS;

    /** Coins the starting spin needs to open the respins. */
    public static final int STARTS = 6;

    /** Respins granted, and restored whenever a respin lands a coin. */
    public static final int RESPINS = 3;

    /** Named award amounts. */
    public static final int MINI = 2000;
    public static final int MINOR = 5000;
    public static final int MAJOR = 10000;

    /** Chance out of 10,000 that a place shows a coin on the starting spin. */
    private static final int SPIN_COIN = 1612;

    /** Chance out of 10,000 that an empty place gets a coin on a respin. */
    private static final int RESPIN_COIN = 395;

    /** The values a coin can carry. */
    private static final int[] VALUES = {100, 200, 300, 500, 800, 1000, 1500, 2000, 5000, 10000};

    /** Relative weight of each value in {@link #VALUES}. */
    private static final int[] WEIGHTS = {250, 200, 160, 140, 90, 60, 40, 25, 10, 3};

    /**
     * Sum of WEIGHTS is 978, so a 100 coin comes up 250 times in 978 and a 10000 coin 3 times.
     */
    private static final int WEIGHED;

    static {
        var total = 0;
        for (var w : WEIGHTS) {
            total += w;
        }

        WEIGHED = total;
    }

    /** One coin's value, drawn by weight. */
    public static int value(RandomGenerator random) {
        var r = random.nextInt(WEIGHED);
        for (var i = 0; i < VALUES.length; ++i) {
            r -= WEIGHTS[i];
            if (r < 0) {
                return VALUES[i];
            }
        }

        // Not reached while r is drawn below the sum of WEIGHTS.
        return VALUES[0];
    }

    /** The values a coin can carry. */
    public static int[] values() {
        // Returns a copy, so callers cannot change the table.
        return VALUES.clone();
    }

    /** A starting spin: each place gets a coin independently. */
    public static int[] spin(RandomGenerator random) {
        var places = new int[PLACES];
        for (var i = 0; i < PLACES; ++i) {
            // 16.12% per place gives about 2.4 coins across the 15 places on average.
            if (random.nextInt(10_000) < SPIN_COIN) {
                places[i] = value(random);
            }
        }

        return places;
    }

    public static int coins(int[] places) {
        var n = 0;
        for (var v : places) {
            // Only positive values count as coins; 0 marks an empty place.
            n += v > 0 ? 1 : 0;
        }

        return n;
    }

    /** Whether enough coins landed to open the respins. */
    public static boolean starts(int[] places) {
        return coins(places) >= STARTS;
    }

    /** A respin fills empty places only, each with its own chance. */
    public static boolean[] respin(int[] places, RandomGenerator random) {
        // Changes places in place; the returned array marks only the places filled on this respin.
        var filled = new boolean[PLACES];
        for (var i = 0; i < PLACES; ++i) {
            if (places[i] == 0 && random.nextInt(10_000) < RESPIN_COIN) {
                filled[i] = true;
                places[i] = value(random);
            }
        }

        return filled;
    }

    /** The sum of the hoard. */
    public static long pays(int[] places) {
        var total = 0L;
        for (var v : places) {
            total += v;
        }

        return total;
    }

    public static boolean full(int[] places) {
        return coins(places) == PLACES;
    }

    /**
     * A whole round: a round that never starts pays nothing; otherwise the respins run out and the
     * hoard is paid, with a full board marked as the jackpot.
     */
    public static Round round(RandomGenerator random) {
        var round = new Round.Builder(PLACES);

        var places = spin(random);
        if (!starts(places)) {
            // A round that does not start records the single spin with no respins.
            round.add(places, 0, 0);
            return round.build();
        }

        var left = RESPINS;
        var last = round.add(places, left, 0);
        // Stops when the respins run out or all 15 places hold coins.
        while (left > 0 && coins(places) < PLACES) {
            var any = false;
            for (var filled : respin(places, random)) {
                any |= filled;
            }

            // Any new coin restores the full three respins; a blank respin uses one up.
            left = any ? RESPINS : left - 1;
            last = round.add(places, left, 0);
        }

        // The pay and any jackpot go on the last board added.
        round.pay(last, pays(places));
        if (full(places)) {
            round.jackpot(last);
        }

        return round.build();
    }

    /** Run the respins out on an existing set of places and take the hoard's sum. */
    public static long play(int[] places, RandomGenerator random) {
        // Changes the caller's places and does not check that the respins were opened.
        var left = RESPINS;
        while (left > 0 && coins(places) < PLACES) {
            var any = false;
            for (var filled : respin(places, random)) {
                any |= filled;
            }

            left = any ? RESPINS : left - 1;
        }

        return pays(places);
    }
}
