/*
 * Keeps one played hand as a flat array of frames, cells entries per frame, plus a mark and a
 * payout for each frame and the first frame marked as jackpot. Builder appends frames, grows its
 * arrays as needed, and build trims them to the frames actually added.
 */
package com.cylaro.mod.casino.game;

import java.util.Arrays;

/** One hand played out, as frames a screen can show one at a time. */
public record Round(int cells, int[] frames, int[] marks, long[] pays, int jackpot) {
    public int count() { return marks.length; }
    /**
     * Frame f starts at offset f * cells; with 9 cells, cell 1 of frame 2 is frames[19].
     */
    public int cell(int frame, int i) { return frames[frame * cells + i]; }
    public int[] frame(int frame) {
        int[] out = new int[cells];
        System.arraycopy(frames, frame * cells, out, 0, cells);
        return out;
    }

    public long total() {
        long sum = 0;
        for (long p : pays) sum += p;
        return sum;
    }

    public long paidBy(int frame) {
        long sum = 0;
        // Includes the given frame, and stops at the last pay, so a frame past the end gives the
        // whole total.
        for (int f = 0; f <= frame && f < pays.length; f++) sum += pays[f];
        return sum;
    }

    static final class Builder {
        private final int cells;
        private int[] frames = new int[64], marks = new int[8];
        private long[] pays = new long[8];
        private int count, jackpot = -1;

        Builder(int cells) { this.cells = cells; }

        int add(int[] cellsOf, int mark, long pay) {
            // With 9 cells and 7 frames held, an eighth needs 72 entries, over 64, so frames
            // doubles to 128.
            if ((count + 1) * cells > frames.length)
                frames = Arrays.copyOf(frames, Math.max(frames.length * 2, (count + 1) * cells));
            // Marks and pays are indexed by the same count, so they always grow together.
            if (count == marks.length) { marks = Arrays.copyOf(marks, marks.length * 2); pays = Arrays.copyOf(pays, pays.length * 2); }
            System.arraycopy(cellsOf, 0, frames, count * cells, cells);
            marks[count] = mark;
            pays[count] = pay;
            return count++;
        }

        /**
         * Overwrites the pay that add stored; only frames below count survive build.
         */
        void pay(int frame, long pay) { pays[frame] = pay; }
        /**
         * Later calls are ignored, so the first frame marked is kept.
         */
        void jackpot(int frame) { if (jackpot < 0) jackpot = frame; }

        Round build() {
            return new Round(cells, Arrays.copyOf(frames, count * cells), Arrays.copyOf(marks, count),
                    Arrays.copyOf(pays, count), jackpot);
        }
    }
}
