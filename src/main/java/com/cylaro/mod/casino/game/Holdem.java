package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Texas Hold'em as a pure state machine — no Minecraft types, driven by {@link #tick()} (one call
 * per server tick). All timing is in ticks.
 *
 * <p>The purse ({@link Purse}) holds the money outside the table; this holds the hand —
 * positions, betting rounds, the board, the showdown and the side pots — so the rules read as rules.
 */
public final class Holdem {

    /** The money outside the table: {@code take} draws a buy-in from a seat's player, {@code pay} returns a stack. */
    public interface Purse {
        /**
         * Returning false refuses the buy-in; act then leaves the stack untouched and reports
         * failure.
         */
        boolean take(int seat, long amount);
        void pay(int seat, long amount);
    }

    // table phases
    public static final int WAITING = 0, STARTING = 1, PREFLOP = 2, FLOP = 3, TURN = 4,
            RIVER = 5, SHOWDOWN = 6;

    // seat actions
    public static final int BUY_IN = 1, FOLD = 2, CHECK = 3, CALL = 4, RAISE = 5;

    // the last thing each seat did this betting round
    public static final int NOTHING = 0, FOLDED = 1, CHECKED = 2, CALLED = 3, BET = 4,
            RAISED = 5, ALL_IN = 6, POSTED = 7;

    // ---- timing, ticks (20 = 1s) ----
    public static final int START_TICKS = 5 * 20;   // wait before the first cards are dealt
    public static final int TURN_TICKS = 25 * 20;   // clock on a player's decision; untouched = check, or fold when owing
    public static final int STREET_TICKS = 34;      // pause before the next street is run out
    public static final int SHOW_TICKS = 150;       // showdown reading, then the fresh hand

    private final Purse purse;
    private final Cards.Source deck;
    public final Seat[] seats;
    public final long small, big;                   // the blinds
    public final long leastBuyIn, mostBuyIn;        // the buy-in window
    public final long rakeCap;                      // the most one hand rakes off the top
    /**
     * Percent of the whole pot, applied with integer division and then limited by rakeCap.
     */
    private final int rakePercent;                  // % the house takes when a flop is reached

    public static final class Seat {
        public boolean taken;
        public long stack;                          // what the player sits with
        public boolean in;                          // active in the current hand
        public boolean folded;                      // gave up the current hand
        public boolean acted;                       // confirmed this betting round
        public long bet;                            // put in on the current betting round
        public long paid;                           // risked this hand — what the showdown splits the pot from
        /**
         * -1 marks a card not dealt.
         */
        public final int[] cards = {-1, -1};
        public int last;                            // last action, for the scene ("calls", "all-in")
        public long won;                            // taken from this hand's pot
        public long worth;                          // hand rank at showdown
        public boolean shown;                       // cards were graded at this hand's showdown
        /**
         * An all-in seat stays in the hand but is skipped whenever the next player to act is
         * sought.
         */
        public boolean allIn() { return in && stack == 0; }
    }

    public final List<Integer> board = new ArrayList<>();

    private int phase = WAITING;
    private int clock;
    private int button = -1, turn = -1;
    private int hand;
    private long toMatch, lastRaise;

    public Holdem(Purse purse, Cards.Source deck, int places, long big,
                  long leastBuyIn, long mostBuyIn, int rakePercent, long rakeCap) {
        this.purse = purse;
        this.deck = deck;
        this.seats = new Seat[places];
        for (int i = 0; i < places; i++) seats[i] = new Seat();
        this.big = big;
        // Integer halving: a big blind of 25 gives a small blind of 12.
        this.small = big / 2;
        this.leastBuyIn = leastBuyIn;
        this.mostBuyIn = mostBuyIn;
        this.rakePercent = rakePercent;
        this.rakeCap = rakeCap;
    }

    public int phase() { return phase; }
    public int clock() { return clock; }
    public int button() { return button; }
    public int turn() { return turn; }
    public int hand() { return hand; }
    public long toMatch() { return toMatch; }
    /** the smallest total a raise may be TO. */
    public long leastRaiseTo() { return toMatch + Math.max(lastRaise, big); }
    /** everything risked this hand, folded hands' included. */
    public long pot() { long t = 0; for (Seat s : seats) t += s.paid; return t; }
    /** what the last showdown kept for the house. */
    private long raked;
    public long raked() { return raked; }

    /** no player seated. */
    public boolean idle() {
        for (Seat s : seats) if (s.taken) return false;
        return true;
    }

    /**
     * The first seat clockwise after from, wrapping round to from itself last; with mustAct, seats
     * without chips are skipped. -1 when none qualifies.
     */
    private int next(int from, boolean mustAct) {
        for (int i = 1; i <= seats.length; i++) {
            int idx = Math.floorMod(from + i, seats.length);
            Seat s = seats[idx];
            if (s.in && (!mustAct || s.stack > 0)) return idx;
        }
        return -1;
    }

    private int count(boolean mustAct) {
        int n = 0;
        for (Seat s : seats) if (s.in && (!mustAct || s.stack > 0)) n++;
        return n;
    }

    private int ready() {
        int n = 0;
        // A player counts toward starting a hand only with at least a big blind in front of them.
        for (Seat s : seats) if (s.taken && s.stack >= big) n++;
        return n;
    }

    // ---- actions ----

    public void sit(int seat) {
        Seat s = seats[seat];
        s.taken = true;
        // A fresh seat holds nothing and must buy in before it can be dealt in.
        s.stack = 0;
        s.in = false;
        s.last = NOTHING;
    }

    public void leave(int seat) {
        Seat s = seats[seat];
        if (!s.taken) return;
        // Leaving mid-hand folds the hand; the turn moves on here only if it was this seat's,
        // since fold advances by itself only for an out-of-turn fold that leaves one player.
        if (s.in && phase >= PREFLOP && phase <= RIVER) {
            boolean mine = seat == turn;
            fold(seat);
            if (mine) advance();
        }
        // The stack goes back through the purse; chips already put in the pot stay there.
        if (s.stack > 0) purse.pay(seat, s.stack);
        s.stack = 0;
        s.taken = false;
        // A countdown that loses its second ready player falls back to waiting.
        if (phase == STARTING && ready() < 2) { phase = WAITING; clock = 0; }
    }

    /** a buy-in from a seated player, or a decision from the seat whose turn it is. */
    public boolean act(int seat, int action, long amount) {
        Seat s = seats[seat];
        if (!s.taken) return false;
        if (action == BUY_IN) {
            // No top-up while dealt into a hand, including its showdown pause.
            if (s.in && phase >= PREFLOP && phase <= SHOWDOWN) return false;
            // The window bounds the resulting stack, not the amount: with 1000 to 5000 and 3000
            // seated, 500 is accepted and 2500 is not. The purse is asked only after every other
            // check has passed.
            if (amount <= 0 || s.stack + amount < leastBuyIn || s.stack + amount > mostBuyIn
                    || !purse.take(seat, amount)) return false;
            s.stack += amount;
            if (phase == WAITING && ready() >= 2) {
                phase = STARTING;
                clock = START_TICKS;
            }
            return true;
        }
        // Decisions are taken only on a betting street and only from the seat on the clock.
        if (phase < PREFLOP || phase > RIVER || seat != turn) return false;
        long owes = toMatch - s.bet;
        switch (action) {
            case FOLD -> fold(seat);
            case CHECK -> {
                if (owes > 0) return false;
                s.last = CHECKED;
            }
            case CALL -> {
                if (owes <= 0) return false;
                // A call larger than the stack puts the whole stack in and marks the seat all-in.
                put(s, Math.min(owes, s.stack));
                s.last = s.stack == 0 ? ALL_IN : CALLED;
            }
            case RAISE -> {
                // amount is the total the bet is raised to, not the increment.
                long all = s.bet + s.stack;
                // below the least raise only when it puts the whole stack in
                if (amount > all || amount <= toMatch || amount < leastRaiseTo() && amount != all)
                    return false;
                boolean open = toMatch == 0;
                // Example: toMatch 100 and lastRaise 100; an all-in to 150 gives diff 50,
                // lastRaise stays 100 and the next raise must reach 250.
                long diff = amount - toMatch;
                put(s, amount - s.bet);
                if (diff >= lastRaise) lastRaise = diff; // a short all-in is not a full raise
                toMatch = amount;
                for (Seat o : seats) if (o != s) o.acted = false; // a raise reopens the round
                s.last = s.stack == 0 ? ALL_IN : open ? BET : RAISED;
            }
            default -> { return false; }
        }
        // Every accepted decision, a fold included, counts as acted and passes the turn on.
        s.acted = true;
        advance();
        return true;
    }

    private static void put(Seat s, long amount) {
        s.stack -= amount;
        s.bet += amount;
        s.paid += amount;
    }

    private void fold(int seat) {
        Seat s = seats[seat];
        s.in = false;
        s.folded = true;
        s.last = FOLDED;
        // An out-of-turn fold that leaves one player ends the hand at once; in-turn folds are
        // settled by the caller's advance.
        if (seat != turn && count(false) == 1) advance();
    }

    // ---- the clock ----

    /** One tick of the game's clock; true when the table's state has changed. */
    public boolean tick() {
        // The phase's work runs on the tick the clock reaches zero; a clock left at zero runs it
        // every tick, which only WAITING ignores.
        if (clock > 0 && --clock > 0) return false;
        switch (phase) {
            case STARTING -> {
                if (ready() < 2) { phase = WAITING; return true; }
                deal();
                return true;
            }
            case PREFLOP, FLOP, TURN, RIVER -> {
                // turn -1 means betting closed and the STREET_TICKS pause has run out: deal the
                // next street.
                if (turn < 0) { street(); return true; }
                Seat s = seats[turn];
                // The decision clock ran out: fold when owing, check otherwise.
                if (toMatch - s.bet > 0) fold(turn); else s.last = CHECKED;
                s.acted = true;
                advance();
                return true;
            }
            case SHOWDOWN -> {
                clear();
                return true;
            }
            default -> { return false; }
        }
    }

    // ---- the hand ----

    private void deal() {
        deck.roundStarts();
        hand++;
        board.clear();
        raked = 0;
        for (Seat s : seats) {
            s.in = s.taken && s.stack >= big; // a stack short of the big blind misses the hand
            s.folded = false;
            s.acted = false;
            s.worth = 0;
            s.won = 0;
            s.paid = 0;
            s.bet = 0;
            s.shown = false;
            s.last = NOTHING;
            s.cards[0] = s.cards[1] = -1;
        }
        if (button < 0) button = seats.length - 1; // the first hand's button is the first player
        // the button steps to the next player in the hand
        int from = button;
        // A deal follows only a check of two ready players, and in matches ready, so a button is
        // always found.
        button = -1;
        for (int i = 1; i <= seats.length; i++) {
            int got = Math.floorMod(from + i, seats.length);
            if (seats[got].in) { button = got; break; }
        }
        boolean headsUp = count(false) == 2;
        // Heads-up the button posts the small blind and the other player the big blind.
        int sb = headsUp ? button : next(button, false);
        int bb = next(sb, false);
        post(sb, small);
        post(bb, big);
        // Cards go out one at a time from the seat left of the button, twice round.
        for (int c = 0; c < 2; c++)
            for (int i = 1; i <= seats.length; i++) {
                Seat s = seats[Math.floorMod(button + i, seats.length)];
                if (s.in) s.cards[c] = deck.draw();
            }
        phase = PREFLOP;
        toMatch = big;
        lastRaise = big;
        turn = next(bb, true); // under the gun; the blinds close the round
        clock = TURN_TICKS;
        if (turn < 0 || roundDone()) closeRound(); // nobody left to decide: straight to the runout
    }

    private void post(int seat, long blind) {
        Seat s = seats[seat];
        // A blind larger than the stack is posted short, putting the player all-in.
        put(s, Math.min(blind, s.stack));
        s.last = s.stack == 0 ? ALL_IN : POSTED;
    }

    /** The round is settled when every player still in with chips has acted and matched the bet. */
    private boolean roundDone() {
        // All-in seats are skipped, so a round where nobody has chips is settled at once.
        for (Seat s : seats)
            if (s.in && s.stack != 0 && (!s.acted || s.bet < toMatch)) return false;
        return true;
    }

    private void advance() {
        if (count(false) == 1) { showdown(); return; } // everybody else folded
        if (roundDone()) { closeRound(); return; }
        turn = next(turn, true);
        clock = TURN_TICKS;
    }

    /** No further decisions exist: pause for the scene, then run out the rest of the board. */
    private void closeRound() {
        turn = -1;
        if (phase == RIVER) showdown();
        else clock = STREET_TICKS;
    }

    /**
     * The board is run out under the players' eyes: one street per call, each starting a fresh
     * betting round. With at most one player still able to act there is nobody left to bet against,
     * and the clock paces straight on to the last card.
     */
    private void street() {
        for (Seat s : seats) {
            s.bet = 0;
            s.acted = false;
            // All-in seats keep their ALL_IN label across streets.
            if (s.in && s.stack > 0) s.last = NOTHING;
        }
        toMatch = 0;
        lastRaise = big;
        // The flop brings three cards, turn and river one each; phase++ then names the street just
        // dealt.
        int cards = phase == PREFLOP ? 3 : 1;
        for (int i = 0; i < cards; i++) board.add(deck.draw());
        phase++;
        // With fewer than two players able to bet, each later street follows after STREET_TICKS
        // with no betting, and the river goes to showdown.
        if (count(true) < 2) { closeRound(); return; }
        // Post-flop betting opens with the first player left of the button who still has chips.
        turn = next(button, true);
        clock = TURN_TICKS;
    }

    private void showdown() {
        turn = -1;
        boolean contested = count(false) > 1; // a walk is rewarded, not graded
        int[] seven = new int[7];
        // A contested showdown is reached only from the river, so the board holds five cards here.
        for (Seat s : seats) if (s.in && contested) {
            for (int i = 0; i < 5; i++) seven[i] = board.get(i);
            seven[5] = s.cards[0];
            seven[6] = s.cards[1];
            s.worth = PokerHands.best(seven);
            s.shown = true;
        }
        // the uncalled top returns before the pots: the biggest bettor only risks what is called
        int top = 0;
        // The top payer is the first seat on ties. Example:
        // paid 500, 200 and 100: 300 returns to the top payer, leaving 200 at risk.
        for (int i = 1; i < seats.length; i++) if (seats[i].paid > seats[top].paid) top = i;
        long backLevel = 0;
        for (int i = 0; i < seats.length; i++) if (i != top) backLevel = Math.max(backLevel, seats[i].paid);
        if (seats[top].paid > backLevel) {
            seats[top].stack += seats[top].paid - backLevel;
            seats[top].paid = backLevel;
        }
        long total = pot();
        // No rake unless a flop was dealt. Example: a pot of 1000 at 5% with a cap of 30 rakes 30.
        raked = board.isEmpty() ? 0 : Math.min(rakeCap, total * rakePercent / 100);
        long rake = raked;
        // main pot and side pots: each slice is won by the best of the hands risked into it
        long lower = 0;
        while (true) {
            long cap = Long.MAX_VALUE;
            for (Seat s : seats) if (s.paid > lower && s.paid < cap) cap = s.paid;
            if (cap == Long.MAX_VALUE) break;
            long slice = 0;
            for (Seat s : seats) slice += Math.max(0, Math.min(s.paid, cap) - lower);
            List<Integer> hit = new ArrayList<>();
            long best = -1;
            for (int i = 0; i < seats.length; i++) {
                Seat s = seats[i];
                // Folded seats fed the slice but cannot win it.
                if (!s.in || s.paid < cap) continue;
                // best starts at -1, so an ungraded walk with worth 0 still wins.
                if (s.worth > best) { best = s.worth; hit.clear(); }
                if (s.worth == best) hit.add(i);
            }
            if (hit.isEmpty()) {
                // nobody still in risked this much: the slice goes back to those who paid it
                for (Seat s : seats)
                    s.stack += Math.max(0, Math.min(s.paid, cap) - lower);
            } else {
                long fee = Math.min(rake, slice); // the house takes its cut before the split
                rake -= fee;
                slice -= fee;
                long share = slice / hit.size();
                // Example: a slice of 101 split two ways gives 50 each and 1 odd chip.
                long odd = slice - share * hit.size();
                int mark = -1;
                for (int i = 1; i <= seats.length && mark < 0; i++) { // the odd chip goes to the first winner left of the button
                    int seat = Math.floorMod(button + i, seats.length);
                    if (hit.contains(seat)) mark = seat;
                }
                for (int seat : hit) {
                    long award = share + (seat == mark ? odd : 0);
                    seats[seat].stack += award;
                    seats[seat].won += award;
                }
            }
            lower = cap;
        }
        raked -= rake; // rake no slice paid is not kept
        phase = SHOWDOWN;
        clock = SHOW_TICKS;
    }

    private void clear() {
        // paid returns to zero so pot() reads 0 between hands; cards, worth and won stay until the
        // next deal.
        for (Seat s : seats) { s.in = false; s.paid = 0; s.bet = 0; s.last = NOTHING; }
        board.clear();
        turn = -1;
        // A new hand needs two players holding a big blind; a shorter stack stays seated but must
        // top up.
        if (ready() >= 2) { phase = STARTING; clock = START_TICKS; }
        else { phase = WAITING; clock = 0; }
    }
}
