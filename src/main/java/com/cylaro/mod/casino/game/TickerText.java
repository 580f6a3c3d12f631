package com.cylaro.mod.casino.game;

import java.util.Arrays;

/**
 * The cells a ticker tape shows.
 *
 * <p>One cell per digit, low cell rightmost. Ten is the dollar sign and eleven
 * is blank.</p>
 */
public final class TickerText {

    public static final int DOLLAR = 10;
    public static final int BLANK = 11;

    private TickerText() {
    }

    /**
     * The cells that write {@code sum} across {@code places} of tape, low cell
     * rightmost; a negative sum is written as zero.
     */
    public static int[] written(long sum, int places) {
        // Clamping keeps a minus sign out of the digit conversion below.
        String figures = Long.toString(Math.max(0L, sum));
        int[] out = new int[Math.max(0, places)];
        Arrays.fill(out, BLANK);

        // A sum wider than the tape keeps only its low digits: 12345 on 3 places gives 3, 4, 5
        // with no dollar sign. 42 on 5 places gives blank, blank, dollar, 4, 2.
        for (int i = 0; i < figures.length() && i < out.length; i++) {
            out[out.length - 1 - i] = figures.charAt(figures.length() - 1 - i) - '0';
        }
        // The dollar sign takes the first free place, only when the tape has a
        // place for it.
        if (figures.length() < out.length) {
            out[out.length - 1 - figures.length()] = DOLLAR;
        }
        return out;
    }
}
