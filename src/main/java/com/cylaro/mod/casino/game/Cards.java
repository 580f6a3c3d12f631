/*
 * Encodes playing cards as ints, suit*13 + rank (0–51, with HIDDEN for a face-down card), and
 * names them as two-character codes. It also supplies a shoe that deals from a shuffled multi-deck
 * array. Callers draw through Source, and the shoe reshuffles in roundStarts once its reserve runs
 * low, or in draw when it runs out.
 */
package com.cylaro.mod.casino.game;

import java.util.random.RandomGenerator;

public final class Cards {
    public static final int HIDDEN = -1;
    public static final int DECK = 52;
    public static final int ACE = 0;
    public static final int TEN = 9;
    public static final int JACK = 10;
    public static final int QUEEN = 11;
    public static final int KING = 12;
    public static final int SPADES = 0;
    public static final int HEARTS = 1;
    public static final int DIAMONDS = 2;
    public static final int CLUBS = 3;

    private static final String RANKS = "A23456789TJQK";
    private static final String SUITS = "shdc";

    private Cards() {}

    /**
     * card(TEN, HEARTS) is 1*13+9 = 22; rank and suit invert it.
     */
    public static int card(int rank, int suit) {
        return suit * 13 + rank;
    }

    public static int rank(int card) {
        return card % 13;
    }

    public static int suit(int card) {
        return card / 13;
    }

    public static String name(int card) {
        // Negative values such as HIDDEN print as "??".
        return card < 0 ? "??" : String.valueOf(RANKS.charAt(rank(card))) + SUITS.charAt(suit(card));
    }

    public static String names(int[] cards) {
        StringBuilder out = new StringBuilder();
        // Separates the names with single spaces.
        for (int card : cards) out.append(out.isEmpty() ? "" : " ").append(name(card));
        return out.toString();
    }

    public interface Source {
        int draw();
        /**
         * A default no-op, so a fixed card sequence only needs to implement draw.
         */
        default void roundStarts() {}
    }

    /** Multi-deck shoe; reshuffles at a round's start once fewer than keepBack cards remain, or when empty. */
    public static final class Shoe implements Source {
        private final int[] cards;
        private final RandomGenerator random;
        private final int keepBack;
        private int next;

        public Shoe(int decks, int keepBack, RandomGenerator random) {
            cards = new int[decks * DECK];
            this.random = random;
            this.keepBack = keepBack;
            // Each deck contributes ids 0–51 once.
            for (int i = 0; i < cards.length; i++) cards[i] = i % DECK;
            shuffle();
        }

        public void shuffle() {
            // Fisher–Yates: each position swaps with a random one at or below it, and drawing then
            // restarts from the front.
            for (int i = cards.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int held = cards[i];
                cards[i] = cards[j];
                cards[j] = held;
            }
            next = 0;
        }

        @Override
        public void roundStarts() {
            // Checked only between rounds, so a round is dealt from one shuffle unless the shoe
            // empties.
            if (cards.length - next < keepBack) shuffle();
        }

        public int left() {
            return cards.length - next;
        }

        @Override
        public int draw() {
            if (next >= cards.length) shuffle();
            return cards[next++];
        }
    }
}
