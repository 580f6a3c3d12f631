package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

/**
 * Volcanic Forge: a six by five grid that pays on eight or more of a symbol
 * anywhere on it, clears those cells and cascades with a rising multiplier.
 */
public final class VolcanicForge {

    public static final int HEART = 0;
    public static final int BLADE = 1;
    public static final int ANVIL = 2;
    public static final int HAMMER = 3;

    public static final int RUBY = 4;
    public static final int AMBER = 5;

    public static final int TOPAZ = 6;
    public static final int JADE = 7;
    public static final int QUARTZ = 8;

    public static final int SYMBOLS = 9;

    public static final int COLUMNS = 6;
    public static final int ROWS = 5;
    public static final int CELLS = COLUMNS * ROWS;

    /** Eight of a kind and more pays. */
    public static final int LEAST = 8;

    /** How many cascades in one spin win the jackpot. */
    public static final int JACKPOT_CASCADES = 10;

    /** How likely each symbol is on a draw, rarest first. */
    private static final int[] WEIGHTS = { 4, 6, 8, 10, 12, 14, 15, 15, 16 };
    private static final int WEIGHED;

    static {
        // The weights sum to 100, so each weight is a percent: heart 4%, quartz 16%.
        int sum = 0;
        for (int w : WEIGHTS) {
            sum += w;
        }
        WEIGHED = sum;
    }

    private VolcanicForge() {
    }

    /** Roll a symbol from the distribution. */
    public static int draw(RandomGenerator random) {
        // For example, a roll of 9 gives 9 − 4 = 5 and then 5 − 6 = −1, which draws BLADE.
        int roll = random.nextInt(WEIGHED);
        for (int s = 0; s < SYMBOLS; s++) {
            roll -= WEIGHTS[s];
            if (roll < 0) {
                return s;
            }
        }
        // Unreachable: the weights sum to WEIGHED, so the roll cannot outlast
        // them.
        return SYMBOLS - 1;
    }

    /**
     * The pay for {@code count} of a symbol anywhere on the grid: tiers at
     * eight or nine, ten or eleven, and twelve and more.
     */
    public static int pays(int symbol, int count) {
        if (count < LEAST) {
            return 0;
        }
        // A count of 8–9 is tier 0, 10–11 is tier 1 and 12 or more is tier 2. For example, ten
        // JADE pay 125.
        int tier = count >= 12 ? 2 : count >= 10 ? 1 : 0;
        return PAYS[symbol][tier];
    }

    // One row per symbol, one column per tier: eight or nine, ten or eleven,
    // and twelve and more.
    private static final int[][] PAYS = {
        { 1300, 3250, 6500 }, // HEART
        { 650, 1300, 3250 },  // BLADE
        { 400, 1000, 2000 },  // ANVIL
        { 250, 650, 1500 },   // HAMMER
        { 200, 250, 1300 },   // RUBY
        { 125, 200, 800 },    // AMBER
        { 100, 150, 650 },    // TOPAZ
        { 75, 125, 400 },     // JADE
        { 35, 100, 250 },    // QUARTZ
    };

    /**
     * The multiplier of the {@code cascade}-th consecutive clear (starting at
     * zero).
     */
    public static final int[] MULTIPLIERS = { 1, 2, 3, 5, 8, 12, 20 };

    public static int multiplier(int cascade) {
        // Cascades past the table stay at ×20. A negative cascade throws.
        return MULTIPLIERS[Math.min(cascade, MULTIPLIERS.length - 1)];
    }

    /**
     * The index of a cell: column-major; row zero is the top.
     */
    public static int cell(int column, int row) {
        // For example, column 2, row 3 is cell 13.
        return column * ROWS + row;
    }

    /**
     * One frame of a spin: the grid, each symbol's count, the cells that
     * clear, the multiplier and the pay.
     */
    public record Step(int[] grid, int[] counts, boolean[] shattered, int multiplier, long pays) {
    }

    /**
     * Every frame of a spin from its first grid, ending at the first frame
     * that pays nothing.
     */
    public static List<Step> play(int[] first, RandomGenerator random) {
        List<Step> steps = new ArrayList<>();
        int[] grid = first.clone();
        int cascade = 0;
        // There is no cap: the spin ends only when the draws stop forming a paying set.
        while (true) {
            // Count each symbol.
            int[] counts = new int[SYMBOLS];
            for (int s : grid) {
                counts[s]++;
            }

            boolean[] shattered = new boolean[CELLS];
            long pays = 0;
            // The multiplier scales the whole frame's pay; the first frame is ×1.
            int mult = multiplier(cascade);
            for (int s = 0; s < SYMBOLS; s++) {
                int pay = pays(s, counts[s]);
                if (pay != 0) {
                    // Several symbols can pay in one frame. For example, 6500 × 20 = 130000 for a
                    // single symbol.
                    pays += (long) pay * mult;
                    // Every cell of a paying symbol clears.
                    for (int i = 0; i < CELLS; i++) {
                        if (grid[i] == s) {
                            shattered[i] = true;
                        }
                    }
                }
            }

            // A copy, so a Step never shares its array with the working grid.
            steps.add(new Step(grid.clone(), counts, shattered, mult, pays));
            // The final, non-paying frame is recorded too, so the list is never empty.
            if (pays == 0) {
                return steps;
            }

            grid = fall(grid, shattered, random);
            cascade++;
        }
    }

    /**
     * Collapse each column and refill it from the random generator.
     */
    public static int[] fall(int[] grid, boolean[] shattered, RandomGenerator random) {
        int[] next = new int[CELLS];
        for (int x = 0; x < COLUMNS; x++) {
            // Surviving cells drain to the bottom of their column; the freed
            // top cells refill from the generator.
            int write = ROWS - 1;
            // Scanning bottom-up keeps the survivors in their original order.
            for (int y = ROWS - 1; y >= 0; y--) {
                int at = cell(x, y);
                if (!shattered[at]) {
                    next[cell(x, write--)] = grid[at];
                }
            }
            // Refills go from the lowest freed row up to row 0.
            while (write >= 0) {
                next[cell(x, write--)] = draw(random);
            }
        }
        return next;
    }

    /**
     * A whole spin from a fresh grid, packed as a round.
     */
    public static Round round(RandomGenerator random) {
        List<Step> steps = play(grid(random), random);
        Round.Builder round = new Round.Builder(CELLS);
        for (Step step : steps) {
            round.add(step.grid(), step.multiplier(), step.pays());
        }
        // Excluding the closing frame, this is the number of paying clears, so ten of them win.
        if (steps.size() - 1 >= JACKPOT_CASCADES) {
            round.jackpot(9);
        }
        return round.build();
    }

    /**
     * A fresh grid of drawn symbols.
     */
    public static int[] grid(RandomGenerator random) {
        int[] grid = new int[CELLS];
        for (int i = 0; i < CELLS; i++) {
            grid[i] = draw(random);
        }
        return grid;
    }

    /**
     * Each step's pay already includes its multiplier.
     */
    public static long total(List<Step> steps) {
        long sum = 0;
        for (Step step : steps) {
            sum += step.pays();
        }
        return sum;
    }
}
