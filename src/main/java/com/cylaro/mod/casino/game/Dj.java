package com.cylaro.mod.casino.game;

/**
 * Constants and helpers the DJ decks share on both sides.
 */
public final class Dj {
    private Dj() {
    }

    /** A song id as a number; ids are hexadecimal. */
    public static long number(String id) {
        // Throws NumberFormatException on an empty or non-hex id.
        return Long.parseLong(id, 16);
    }

    public static String id(long number) {
        // Lower case, padded to 12 digits: 255 gives "0000000000ff".
        return String.format("%012x", number);
    }

    // request kinds
    public static final int QUEUE = 1;
    public static final int PLAY_NEXT = 2;
    public static final int SKIP = 3;
    public static final int POWER = 4;
    public static final int TUNE = 5;

    // track kinds
    public static final int AUDIO = 0;
    public static final int BEATS = 1;

    /** The largest piece of a track sent at once. */
    public static final int CHUNK = 30000;
    public static final double EARSHOT = 48.0;

    /** The queue shows this many, the rest are one number. */
    public static final int QUEUE_SHOWN = 12;

    /** majority, floored to whole people. */
    public static int votesNeeded(int onFloor) {
        // 4 people need 3 votes, 5 need 3, and an empty floor still needs 1.
        return Math.max(1, onFloor / 2 + 1);
    }
}
