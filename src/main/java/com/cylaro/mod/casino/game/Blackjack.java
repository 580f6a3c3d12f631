/*
 * Runs a multi-seat blackjack table as a state machine driven by tick(). Players bet during
 * WAITING and BETTING, then tick() starts the round, deals one card per interval, offers insurance
 * on a dealer ace, steps through each live hand in seat order, lets the dealer draw, and finally
 * pays out and clears back to WAITING. act() takes player input; hit, stand, double, split and
 * surrender are accepted only for the seat whose turn next() has selected. All money moves through
 * the Purse: stakes are taken when placed, and every payout includes the returned stake. The clock
 * counts ticks until the current phase acts, and setting it to 1 makes the phase act on the very
 * next tick.
 */
package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

/** Blackjack table rules: seats, betting, dealing, player turns, dealer play and payouts. */
public final class Blackjack {
    public static final int SEATS = 5;
    public static final int DECKS = 6;
    public static final int MOST_HANDS = 4;

    /**
     * Phases are compared by order (leave and inRound test against DEALING), so their numbering
     * must stay ascending in play order.
     */
    public static final int WAITING = 0;
    public static final int BETTING = 1;
    public static final int DEALING = 2;
    public static final int INSURANCE = 3;
    public static final int PLAYING = 4;
    public static final int DEALER = 5;
    public static final int PAYING = 6;

    public static final int BET = 1;
    public static final int REBET = 2;
    public static final int DEAL = 3;
    public static final int HIT = 4;
    public static final int STAND = 5;
    public static final int DOUBLE = 6;
    public static final int SPLIT = 7;
    public static final int SURRENDER = 8;
    public static final int INSURE = 9;

    /**
     * Hand results; LIVE means not yet settled, which includes a hand that has stood and is
     * waiting for the dealer.
     */
    public static final int LIVE = 0;
    public static final int WON = 1;
    public static final int LOST = 2;
    public static final int PUSHED = 3;
    public static final int NATURAL = 4;
    public static final int SURRENDERED = 5;
    public static final int BUST = 6;

    /**
     * Durations are counted in calls to tick().
     */
    public static final int BETTING_TICKS = 300;
    public static final int READY_TICKS = 40;
    public static final int CARD_TICKS = 8;
    public static final int INSURANCE_TICKS = 200;
    public static final int TURN_TICKS = 400;
    public static final int DEALER_CARD_TICKS = 14;
    public static final int PAYING_TICKS = 90;

    /**
     * When take returns false, the action that called it is refused before any table state
     * changes; pay credits winnings or refunds.
     */
    public interface Purse {
        boolean take(int seat, long amount);
        void pay(int seat, long amount);
    }

    /** One player hand; a seat holds several after splits. */
    public static final class Hand {
        public final List<Integer> cards = new ArrayList<>();
        public long bet;
        public boolean doubled;
        public boolean stood;
        public boolean split;
        /**
         * Set on both halves of a split pair of aces; such hands get exactly one card each and
         * cannot hit, double or split again.
         */
        public boolean aces;
        public int result = LIVE;
        /**
         * Amount returned to the purse for this hand, stake included; it stays zero for lost or
         * busted hands.
         */
        public long paid;

        /**
         * Copies the cards into a fresh int array.
         */
        public int[] shown() { return cards.stream().mapToInt(Integer::intValue).toArray(); }
    }

    /** State of one seat at the table. */
    public static final class Seat {
        public boolean taken;
        /**
         * Marks a player who left mid-round: the seat's remaining hands auto-stand, and clear()
         * frees the seat.
         */
        public boolean gone;
        /**
         * Stake already taken from the purse for the next round; beginRound moves it into a Hand.
         */
        public long bet;
        /**
         * Remembered for REBET.
         */
        public long lastBet;
        public long insurance;
        /**
         * Whether the seat has accepted or declined insurance this round.
         */
        public boolean answered;
        public final List<Hand> hands = new ArrayList<>();
    }

    public final Seat[] seats = new Seat[SEATS];
    public final List<Integer> dealer = new ArrayList<>();

    private final Purse purse;
    private final Cards.Source shoe;
    private final long least;
    private final long most;
    private int phase = WAITING;
    private int clock;
    private boolean holeShown;
    /**
     * Holds -1 whenever no hand is acting.
     */
    private int turnSeat = -1;
    private int turnHand;
    /**
     * Number of cards dealt so far in the opening deal.
     */
    private int dealStep;
    private int round;

    public Blackjack(Purse purse, RandomGenerator random, long least, long most) {
        // Uses six decks, reshuffled at the start of a round once fewer than 78 cards are left.
        this(purse, new Cards.Shoe(DECKS, 78, random), least, most);
    }

    public Blackjack(Purse purse, Cards.Source cards, long least, long most) {
        this.purse = purse;
        shoe = cards;
        this.least = least;
        this.most = most;
        for (int i = 0; i < SEATS; i++) seats[i] = new Seat();
    }

    /**
     * Ranks run from ACE=0, so a rank r below TEN is worth r+1 (rank 1 is a two); ten through king
     * count 10 and an ace counts 11.
     */
    private static int points(int card) {
        int rank = Cards.rank(card);
        return rank == Cards.ACE ? 11 : rank >= Cards.TEN ? 10 : rank + 1;
    }

    /**
     * Counts every ace as 11, then demotes aces to 1 one at a time while the sum exceeds 21: A, A,
     * 9 starts at 31, drops to 21 and stops.
     */
    public static int total(List<Integer> cards) {
        int sum = 0;
        int aces = 0;
        for (int card : cards) {
            sum += points(card);
            if (Cards.rank(card) == Cards.ACE) aces++;
        }
        while (sum > 21 && aces-- > 0) sum -= 10;
        return sum;
    }

    /**
     * Uses the same reduction as total, but reports whether an ace is still counted as 11: A, 6 is
     * a soft 17, while A, 6, 10 must demote its ace to reach 17 and is hard.
     */
    public static boolean soft(List<Integer> cards) {
        int sum = 0;
        int aces = 0;
        for (int card : cards) {
            sum += points(card);
            if (Cards.rank(card) == Cards.ACE) aces++;
        }
        while (sum > 21 && aces > 0) {
            sum -= 10;
            aces--;
        }
        return aces > 0;
    }

    /**
     * Split hands never count as naturals, so a split ace plus a ten is paid as an ordinary 21.
     */
    public static boolean natural(Hand hand) {
        return !hand.split && hand.cards.size() == 2 && total(hand.cards) == 21;
    }

    /**
     * Used for the dealer's cards, where the split flag does not apply.
     */
    private static boolean twentyOneInTwo(List<Integer> cards) {
        return cards.size() == 2 && total(cards) == 21;
    }

    /** Current table phase. */
    public int phase() { return phase; }
    /** Ticks left until the current phase acts again. */
    public int clock() { return clock; }
    /** Number of rounds begun so far. */
    public int round() { return round; }
    /** Whether the dealer's down card has been publicly revealed. */
    public boolean holeShown() { return holeShown; }
    /** Seat whose active hand is currently allowed to act, or -1 outside play. */
    public int turnSeat() { return turnSeat; }
    /** Index of the active hand within that seat. */
    public int turnHand() { return turnHand; }
    public long least() { return least; }
    public long most() { return most; }
    /**
     * True only while the seat holds hands from the current round; hands exist only from
     * beginRound until clear().
     */
    public boolean inRound(int seat) { return phase >= DEALING && !seats[seat].hands.isEmpty(); }

    /**
     * True only when no round is running and every seat is empty.
     */
    public boolean idle() {
        if (phase != WAITING) return false;
        for (Seat seat : seats) if (seat.taken) return false;
        return true;
    }

    /**
     * Returns the hand awaiting action, or null outside play.
     */
    private Hand turn() { return turnSeat < 0 ? null : seats[turnSeat].hands.get(turnHand); }

    /**
     * Only a two-card hand that is not a split ace may double, and this includes hands made by
     * splitting.
     */
    public boolean canDouble(int seat) {
        Hand hand = turn();
        return phase == PLAYING && seat == turnSeat && hand.cards.size() == 2 && !hand.aces;
    }

    /**
     * Pairs match by point value, so a ten and a king can be split; a seat is capped at MOST_HANDS
     * hands.
     */
    public boolean canSplit(int seat) {
        Hand hand = turn();
        return phase == PLAYING && seat == turnSeat && hand.cards.size() == 2 && !hand.aces
            && points(hand.cards.get(0)) == points(hand.cards.get(1))
            && seats[seat].hands.size() < MOST_HANDS;
    }

    /**
     * Allowed only on the seat's original, unsplit hand while it still has its first two cards.
     */
    public boolean canSurrender(int seat) {
        Hand hand = turn();
        return phase == PLAYING && seat == turnSeat && hand.cards.size() == 2 && !hand.split
            && seats[seat].hands.size() == 1;
    }

    /**
     * Resets the seat without touching the purse.
     */
    public void sit(int seat) {
        Seat s = seats[seat];
        s.taken = true;
        s.gone = false;
        s.bet = 0L;
        s.lastBet = 0L;
    }

    /**
     * Before dealing, refunds the pending stake and frees the seat. A seat with no hands in a
     * running round is freed at once. A seat that holds hands is only marked gone, so its hands
     * finish by auto-standing. The clock is cut to 1 so that a pending insurance decision, or this
     * seat's own turn, does not wait for the timeout.
     */
    public void leave(int seat) {
        Seat s = seats[seat];
        if (!s.taken) return;
        if (phase < DEALING) {
            if (s.bet > 0) purse.pay(seat, s.bet);
            s.bet = 0L;
            s.taken = false;
            // Withdrawing the last stake cancels the betting countdown.
            if (phase == BETTING && noBets()) {
                phase = WAITING;
                clock = 0;
            }
            return;
        }
        if (s.hands.isEmpty()) {
            s.taken = false;
            return;
        }
        s.gone = true;
        // Leaving counts as declining insurance.
        if (phase == INSURANCE && !s.answered) {
            s.answered = true;
            if (allAnswered()) clock = 1;
        }
        if (phase == PLAYING && turnSeat == seat) clock = 1;
    }

    private boolean noBets() {
        for (Seat seat : seats) if (seat.taken && seat.bet > 0) return false;
        return true;
    }

    /**
     * True when every occupied seat has a stake.
     */
    private boolean allBet() {
        for (Seat seat : seats) if (seat.taken && seat.bet == 0) return false;
        return true;
    }

    /**
     * Seats without hands are ignored.
     */
    private boolean allAnswered() {
        for (Seat seat : seats) if (!seat.hands.isEmpty() && !seat.answered) return false;
        return true;
    }

    /** Applies one player action; false means the action was refused. */
    public boolean act(int seat, int action, long amount) {
        Seat s = seats[seat];
        // A seat that left mid-round can no longer act.
        if (!s.taken || s.gone) return false;
        switch (action) {
            case BET: return bet(seat, amount);
            // REBET replays bet() with the amount staked in the previous round.
            case REBET: return s.lastBet > 0 && bet(seat, s.lastBet);
            // DEAL signals readiness: once every occupied seat has a stake, the betting countdown
            // is cut to at most READY_TICKS and is never lengthened.
            case DEAL:
                if (phase != BETTING || s.bet == 0) return false;
                if (allBet()) clock = Math.min(clock, READY_TICKS);
                return true;
            case INSURE:
                if (phase != INSURANCE || s.hands.isEmpty() || s.answered) return false;
                // Any nonzero amount means accept, and zero declines. The cost is fixed at half
                // the first hand's bet, so a stake of 100 costs 50.
                if (amount != 0) {
                    long cost = s.hands.get(0).bet / 2;
                    if (!purse.take(seat, cost)) return false;
                    s.insurance = cost;
                }
                s.answered = true;
                if (allAnswered()) clock = 1;
                return true;
            default: break;
        }
        // The remaining actions apply only to the hand whose turn it is.
        if (phase != PLAYING || seat != turnSeat) return false;
        Hand hand = turn();
        switch (action) {
            case HIT:
                if (hand.aces) return false;
                hand.cards.add(shoe.draw());
                // A bust ends the hand and reaching 21 stands it automatically; otherwise the turn
                // timer restarts.
                if (total(hand.cards) > 21) { hand.result = BUST; next(); }
                else if (total(hand.cards) == 21) { hand.stood = true; next(); }
                else clock = TURN_TICKS;
                return true;
            case STAND: hand.stood = true; next(); return true;
            case DOUBLE:
                // Doubling takes a second stake equal to the bet, so the settlement payout doubles
                // too. Exactly one card is drawn, and the hand stands even if it busts.
                if (!canDouble(seat) || !purse.take(seat, hand.bet)) return false;
                hand.bet *= 2;
                hand.doubled = true;
                hand.cards.add(shoe.draw());
                if (total(hand.cards) > 21) hand.result = BUST;
                hand.stood = true;
                next();
                return true;
            case SPLIT: {
                if (!canSplit(seat) || !purse.take(seat, hand.bet)) return false;
                Hand second = new Hand();
                second.bet = hand.bet;
                // The second card moves to a new hand with an equal stake, and each half draws one
                // card. Inserting the new hand right after the current one makes next() play it
                // immediately afterwards.
                second.cards.add(hand.cards.remove(1));
                boolean aces = Cards.rank(hand.cards.get(0)) == Cards.ACE;
                second.split = true;
                hand.split = true;
                second.aces = aces;
                hand.aces = aces;
                hand.cards.add(shoe.draw());
                second.cards.add(shoe.draw());
                s.hands.add(turnHand + 1, second);
                // Split aces stand on their single card each.
                if (aces) { second.stood = true; hand.stood = true; next(); }
                else if (total(hand.cards) == 21) { hand.stood = true; next(); }
                else clock = TURN_TICKS;
                return true;
            }
            case SURRENDER:
                if (!canSurrender(seat)) return false;
                hand.result = SURRENDERED;
                // Half the stake comes back, rounded down: a bet of 25 returns 12.
                hand.paid = hand.bet / 2;
                purse.pay(seat, hand.paid);
                next();
                return true;
            default: return false;
        }
    }

    /**
     * Sets the seat's pending stake to amount, taking or refunding only the difference: raising 50
     * to 80 takes 30. Zero withdraws the stake and is exempt from the table limits.
     */
    private boolean bet(int seat, long amount) {
        Seat s = seats[seat];
        if (phase != WAITING && phase != BETTING) return false;
        if (amount != 0 && (amount < least || amount > most)) return false;
        if (amount > s.bet) {
            if (!purse.take(seat, amount - s.bet)) return false;
        } else if (amount < s.bet) {
            purse.pay(seat, s.bet - amount);
        }
        s.bet = amount;
        // The first stake starts the betting countdown, and withdrawing the last one cancels it.
        if (phase == WAITING && amount > 0) {
            phase = BETTING;
            clock = BETTING_TICKS;
        } else if (phase == BETTING && noBets()) {
            phase = WAITING;
            clock = 0;
        }
        return true;
    }

    /** Advances the table clock by one tick; true means the current phase acted. */
    public boolean tick() {
        // With the clock already at 0, the phase acts on every tick. Otherwise it acts when the
        // count reaches 0, so a clock of 1 fires on the next tick. WAITING never acts.
        if (clock > 0 && --clock > 0) return false;
        switch (phase) {
            case BETTING: beginRound(); return true;
            case DEALING: dealNext(); return true;
            case INSURANCE: settleInsurance(); return true;
            case PLAYING:
                // The turn timer ran out, so the hand is stood and play moves on.
                Hand hand = turn();
                if (hand != null) hand.stood = true;
                next();
                return true;
            case DEALER: dealerDraws(); return true;
            case PAYING: clear(); return true;
            default: return false;
        }
    }

    /**
     * Runs when betting closes. It lets the shoe reshuffle, turns each pending stake into a first
     * hand, keeps the stake as lastBet, and zeroes the pending stake. Occupied seats with no stake
     * get no hand and sit the round out.
     */
    private void beginRound() {
        shoe.roundStarts();
        round++;
        dealer.clear();
        holeShown = false;
        for (Seat s : seats) {
            s.hands.clear();
            s.insurance = 0L;
            s.answered = false;
            if (s.taken && s.bet > 0) {
                Hand hand = new Hand();
                hand.bet = s.bet;
                s.hands.add(hand);
                s.lastBet = s.bet;
                s.bet = 0L;
            }
        }
        phase = DEALING;
        dealStep = 0;
        clock = CARD_TICKS;
    }

    /** Deals one card per call: each playing seat in order, then the dealer, for two passes. */
    private void dealNext() {
        int players = 0;
        for (Seat s : seats) if (!s.hands.isEmpty()) players++;
        // With three playing seats, steps 0–2 deal to the players and step 3 deals the dealer's
        // upcard. Steps 4–6 give the players their second card and step 7 deals the dealer's hole
        // card, after which afterDeal runs.
        int perPass = players + 1;
        int at = dealStep % perPass;
        int pass = dealStep / perPass;
        if (at < players) {
            int n = 0;
            // The card goes to the at-th seat that holds a hand, skipping empty seats.
            for (Seat s : seats) if (!s.hands.isEmpty() && n++ == at) s.hands.get(0).cards.add(shoe.draw());
        } else {
            dealer.add(shoe.draw());
        }
        dealStep++;
        if (pass == 1 && at == players) afterDeal();
        else clock = CARD_TICKS;
    }

    /**
     * dealer.get(0) is the upcard. An ace opens insurance: seats without hands, or already gone,
     * count as answered, and if nobody is left to ask, the phase settles on the next tick. A
     * ten-valued upcard with a dealer 21 ends the round at once. Otherwise naturals are paid
     * before turns begin.
     */
    private void afterDeal() {
        int up = dealer.get(0);
        if (Cards.rank(up) == Cards.ACE) {
            phase = INSURANCE;
            clock = INSURANCE_TICKS;
            for (Seat s : seats) s.answered = s.hands.isEmpty() || s.gone;
            if (allAnswered()) clock = 1;
        } else if (points(up) == 10 && twentyOneInTwo(dealer)) {
            dealerHasBlackjack();
        } else {
            payNaturals();
            startTurns();
        }
    }

    /**
     * When the dealer has 21, each insurance stake is returned three times over, stake plus 2 to
     * 1, so 50 pays 150. Otherwise the stakes, already taken, are simply forgotten.
     */
    private void settleInsurance() {
        if (twentyOneInTwo(dealer)) {
            for (int i = 0; i < SEATS; i++) if (seats[i].insurance > 0) purse.pay(i, seats[i].insurance * 3);
            dealerHasBlackjack();
        } else {
            for (Seat s : seats) s.insurance = 0L;
            payNaturals();
            startTurns();
        }
    }

    /**
     * Reveals the hole card. A player's natural pushes and gets its stake back, and every other
     * hand loses; no hand can have been split yet.
     */
    private void dealerHasBlackjack() {
        holeShown = true;
        for (int i = 0; i < SEATS; i++) {
            for (Hand hand : seats[i].hands) {
                if (natural(hand)) {
                    hand.result = PUSHED;
                    hand.paid = hand.bet;
                    purse.pay(i, hand.paid);
                } else {
                    hand.result = LOST;
                }
            }
        }
        phase = PAYING;
        clock = PAYING_TICKS;
    }

    /**
     * Pays the stake plus 3 to 2, truncated: a bet of 10 receives 25 and a bet of 5 receives 12.
     * Marking these hands NATURAL keeps them out of turns and out of the dealer settlement.
     */
    private void payNaturals() {
        for (int i = 0; i < SEATS; i++) {
            for (Hand hand : seats[i].hands) {
                if (natural(hand)) {
                    hand.result = NATURAL;
                    hand.paid = hand.bet + hand.bet * 3 / 2;
                    purse.pay(i, hand.paid);
                }
            }
        }
    }

    /**
     * Setting turnSeat to -1 makes next() scan from seat 0, hand 0.
     */
    private void startTurns() {
        phase = PLAYING;
        turnSeat = -1;
        turnHand = 0;
        next();
    }

    /**
     * Scans forward from the current seat and hand, skipping settled or stood hands. The hand just
     * finished is therefore passed over, and a freshly split hand right after it is found next.
     * Hands of departed seats and hands already at 21 are stood without a turn. When no hands
     * remain, the hole card is revealed and the dealer plays.
     */
    private void next() {
        int seat = Math.max(turnSeat, 0);
        int hand = turnSeat < 0 ? 0 : turnHand;
        while (seat < SEATS) {
            Seat s = seats[seat];
            for (; hand < s.hands.size(); hand++) {
                Hand h = s.hands.get(hand);
                if (h.result != LIVE || h.stood) continue;
                if (s.gone || total(h.cards) == 21) h.stood = true;
                else {
                    turnSeat = seat;
                    turnHand = hand;
                    clock = TURN_TICKS;
                    return;
                }
            }
            seat++;
            hand = 0;
        }
        turnSeat = -1;
        holeShown = true;
        phase = DEALER;
        clock = DEALER_CARD_TICKS;
    }

    /**
     * Counts any unsettled hand, stood or not. If every hand busted, surrendered or was paid as a
     * natural, the dealer skips drawing.
     */
    private boolean anyoneStanding() {
        for (Seat s : seats) {
            for (Hand hand : s.hands) if (hand.result == LIVE) return true;
        }
        return false;
    }

    /**
     * The dealer draws one card per DEALER_CARD_TICKS while below 17 and stands on every 17, soft
     * ones included.
     */
    private void dealerDraws() {
        if (anyoneStanding() && total(dealer) < 17) {
            dealer.add(shoe.draw());
            clock = DEALER_CARD_TICKS;
            return;
        }
        int house = total(dealer);
        for (int i = 0; i < SEATS; i++) {
            for (Hand hand : seats[i].hands) {
                if (hand.result != LIVE) continue;
                int mine = total(hand.cards);
                // LIVE hands cannot be over 21, since busts are marked when they happen, so a
                // dealer bust wins for all of them. A win pays the stake plus even money, and a
                // push returns the stake.
                if (house > 21 || mine > house) {
                    hand.result = WON;
                    hand.paid = hand.bet * 2;
                } else if (mine == house) {
                    hand.result = PUSHED;
                    hand.paid = hand.bet;
                } else {
                    hand.result = LOST;
                }
                if (hand.paid > 0) purse.pay(i, hand.paid);
            }
        }
        phase = PAYING;
        clock = PAYING_TICKS;
    }

    /**
     * Ends the round, frees seats whose players left, and returns to WAITING.
     */
    private void clear() {
        for (Seat s : seats) {
            s.hands.clear();
            s.insurance = 0L;
            if (s.gone) {
                s.gone = false;
                s.taken = false;
            }
        }
        dealer.clear();
        holeShown = false;
        turnSeat = -1;
        phase = WAITING;
        clock = 0;
    }
}
