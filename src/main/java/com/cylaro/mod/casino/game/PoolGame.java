package com.cylaro.mod.casino.game;

/**
 * Which game a pool table is playing, picked by the number of players.
 */
public final class PoolGame {

    private PoolGame() {
    }

    public static final int SEATS = 5;

    public static final int PRACTICE = 0;
    public static final int EIGHT_BALL = 1;
    public static final int DOUBLES = 2;
    public static final int CUTTHROAT = 3;

    /** One or fewer practice, two play eight-ball, four play doubles,
     *  anything else cutthroat. */
    public static int forPlayers(int players) {
        // Zero or negative counts give practice, and three or five players give cutthroat.
        return players <= 1 ? PRACTICE : players == 2 ? EIGHT_BALL : players == 4 ? DOUBLES : CUTTHROAT;
    }

    public static String name(int kind) {
        return switch (kind) {
            case EIGHT_BALL -> "Eight-ball";
            case DOUBLES -> "Eight-ball doubles";
            case CUTTHROAT -> "Cutthroat";
            default -> "Practice";
        };
    }

    /** The side a place plays on: 0 or 1. */
    public static int team(int place) {
        // Places alternate sides, so in doubles places 0 and 2 play against 1 and 3.
        return place % 2;
    }
}
