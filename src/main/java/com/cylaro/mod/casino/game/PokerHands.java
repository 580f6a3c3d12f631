package com.cylaro.mod.casino.game;

/**
 * Scores the best poker hand out of a set of cards as one long: the kind
 * of hand in the high bits, then the deciding heights four bits apiece.
 * A larger worth wins.
 */
public final class PokerHands {

    private PokerHands() {
    }

    public static final int HIGH_CARD = 0;
    public static final int PAIR = 1;
    public static final int TWO_PAIR = 2;
    public static final int THREE = 3;
    public static final int STRAIGHT = 4;
    public static final int FLUSH = 5;
    public static final int FULL_HOUSE = 6;
    public static final int FOUR = 7;
    public static final int STRAIGHT_FLUSH = 8;

    private static final String[] ONE = {"", "", "Two", "Three", "Four", "Five",
            "Six", "Seven", "Eight", "Nine", "Ten", "Jack", "Queen", "King", "Ace"};
    private static final String[] MANY = {"", "", "Twos", "Threes", "Fours", "Fives",
            "Sixes", "Sevens", "Eights", "Nines", "Tens", "Jacks", "Queens", "Kings", "Aces"};

    private static int height(int card) {
        int r = Cards.rank(card);
        // Rank 0 counts as the ace, height 14, and rank 1 is height 2, so every height from 2 to
        // 14 fits in four bits.
        return r == 0 ? 14 : r + 1;
    }

    private static long worth(int kind, int a, int b, int c, int d, int e) {
        // Kind sits above bit 20 and the heights take bits 16 down to 0. A pair of nines with
        // K-8-4 is 0x19D840.
        return ((long) kind << 20) | (a << 16) | (b << 12) | (c << 8) | (d << 4) | e;
    }

    public static int kind(long worth) {
        return (int) (worth >> 20);
    }

    public static String name(long worth) {
        int top = (int) ((worth >> 16) & 0xF);
        int bottom = (int) ((worth >> 12) & 0xF);
        return switch (kind(worth)) {
            case STRAIGHT_FLUSH -> top == 14 ? "A royal flush" : "A straight flush, " + ONE[top] + " high";
            case FOUR -> "Four " + MANY[top];
            case FULL_HOUSE -> "A full house, " + MANY[top] + " over " + MANY[bottom];
            case FLUSH -> "A flush, " + ONE[top] + " high";
            case STRAIGHT -> "A straight, " + ONE[top] + " high";
            case THREE -> "Three " + MANY[top];
            case TWO_PAIR -> "Two pair, " + MANY[top] + " and " + MANY[bottom];
            case PAIR -> "A pair of " + MANY[top];
            default -> ONE[top] + " high";
        };
    }

    /** Top height of a run of five in the height bits, 0 if none. An ace
     *  also counts low, so the wheel reads as five high. */
    private static int straightTop(int heights) {
        // Copies the ace bit (14) into bit 1, so A-2-3-4-5 fills bits 1 to 5 and reads as five
        // high.
        int bits = heights | (((heights >> 14) & 1) << 1);
        for (int top = 14; top >= 5; top--) {
            // Tries the five heights ending at top, from the highest down, so the best run wins.
            if (((bits >> (top - 4)) & 0x1F) == 0x1F) return top;
        }
        return 0;
    }

    /** The top {@code how} set heights, packed four bits apiece. */
    private static int tops(int heights, int how) {
        int packed = 0;
        for (int h = 14; h >= 2 && how > 0; h--) {
            if ((heights >> h & 1) != 0) {
                packed = packed << 4 | h;
                how--;
            }
        }
        // When fewer than `how` heights are set, the shift keeps the packed heights left-aligned
        // in their field.
        return packed << 4 * how;
    }

    /** The best five-card worth out of the given cards. Larger wins. */
    public static long best(int[] cards) {
        int[] byHeight = new int[15];
        int[] bySuit = new int[4];
        int[] suitHeights = new int[4];
        int heights = 0;

        for (int card : cards) {
            byHeight[height(card)]++;
            heights |= 1 << height(card);
            bySuit[Cards.suit(card)]++;
            suitHeights[Cards.suit(card)] |= 1 << height(card);
        }

        // A straight flush is looked for only in the heights of one suit, never across suits.
        for (int s = 0; s < 4; s++) {
            if (bySuit[s] >= 5) {
                int top = straightTop(suitHeights[s]);
                if (top > 0) return worth(STRAIGHT_FLUSH, top, 0, 0, 0, 0);
            }
        }

        int quads = 0, trip1 = 0, trip2 = 0, pair1 = 0, pair2 = 0;
        for (int h = 14; h >= 2; h--) {
            // After the first four of a kind, another height with four cards is not tracked as
            // trips or a pair.
            if (byHeight[h] == 4 && quads == 0) quads = h;
            else if (byHeight[h] == 3) {
                if (trip1 == 0) trip1 = h;
                else if (trip2 == 0) trip2 = h;
            } else if (byHeight[h] == 2) {
                if (pair1 == 0) pair1 = h;
                else if (pair2 == 0) pair2 = h;
            }
        }
        if (quads > 0) {
            return worth(FOUR, quads, tops(heights & ~(1 << quads), 1), 0, 0, 0);
        }
        // A second set of trips can serve as the pair, and the higher of it and the top pair is
        // used.
        int pairForTrips = Math.max(trip2, pair1);
        if (trip1 > 0 && pairForTrips > 0) return worth(FULL_HOUSE, trip1, pairForTrips, 0, 0, 0);

        for (int s = 0; s < 4; s++) {
            // With six or more cards in the suit, only its top five heights count.
            if (bySuit[s] >= 5) return worth(FLUSH, 0, 0, 0, 0, 0) | tops(suitHeights[s], 5);
        }
        int straight = straightTop(heights);
        if (straight > 0) return worth(STRAIGHT, straight, 0, 0, 0, 0);

        if (trip1 > 0) return worth(THREE, trip1, 0, tops(heights & ~(1 << trip1), 2), 0, 0);
        if (pair1 > 0 && pair2 > 0) {
            int kicker = tops(heights & ~(1 << pair1) & ~(1 << pair2), 1);
            return worth(TWO_PAIR, pair1, pair2, kicker, 0, 0);
        }
        if (pair1 > 0) return worth(PAIR, pair1, 0, 0, tops(heights & ~(1 << pair1), 3), 0);
        // Kind 0 adds no high bits, so a high card is just its top five heights.
        return tops(heights, 5);
    }
}
