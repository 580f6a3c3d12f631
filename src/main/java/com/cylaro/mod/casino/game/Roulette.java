package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

/**
 * Wins and board positions are worked out from fixed pocket numbers and the fixed spot order
 * below. Bets are kept by spot index, so that order is part of every stored bet.
 */
public final class Roulette {

    /**
     * One bet: the pockets it covers, what it pays to one, and where on the felt to lay the chip.
     * {@code x} runs along the columns of the table and {@code y} across its rows, in cells.
     */
    public record Spot(long covers, int pays, double x, double y, String name) {
        /**
         * Bit n of covers stands for number n. All 37 numbers fit in a long.
         */
        public boolean wins(int number) { return (covers >> number & 1L) != 0L; }
    }

    /**
     * take returns false when it refuses, and callers then change nothing. pay hands chips back or
     * pays winnings.
     */
    public interface Purse {
        boolean take(int seat, long cents);
        void pay(int seat, long cents);
    }

    public static final int NUMBERS = 37;
    /**
     * Code compares phases by size (phase < SPINNING, phase >= SPINNING), so these values must
     * rise in the order a round runs.
     */
    public static final int WAITING = 0, BETTING = 1, SPINNING = 2, PAYING = 3;
    public static final int PLACE = 1, CLEAR = 2, REBET = 3, READY = 4;
    /**
     * Each tick() takes one off the clock, and the phase moves on when it reaches zero.
     */
    public static final int BETTING_TICKS = 10 * 50;
    public static final int READY_TICKS = 2 * 20;
    public static final int SPIN_TICKS = 19 * 10;
    public static final int PAYING_TICKS = 11 * 10;
    public static final int REMEMBERED = 12;      // the board keeps this many recent results, newest first

    /** The wheel in pocket order, starting at zero. */
    private static final int[] WHEEL = {0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8,
            23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};

    /**
     * Bit n is set for each red number. Zero is neither red nor black.
     */
    private static final long REDS = bits(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36);

    /**
     * Seats store bets by index into this list: zero is 0, straights 1 to 36, and 157 spots in
     * all.
     */
    private static final List<Spot> SPOTS = spots();

    public static List<Spot> layout() { return SPOTS; }
    public static boolean red(int number) { return (REDS >> number & 1L) != 0L; }

    public static int pocket(int number) {
        for (int i = 0; i < WHEEL.length; i++) if (WHEEL[i] == number) return i;
        throw new IllegalArgumentException("No such number on the wheel: " + number);
    }

    /**
     * floorMod wraps any pocket into range: numberAt(-1) is 26 and numberAt(37) is 0.
     */
    public static int numberAt(int pocket) { return WHEEL[Math.floorMod(pocket, NUMBERS)]; }

    /** The spot nearest a point on the felt, within {@code reach}, or -1. */
    public static int spotNear(double x, double y, double reach) {
        int best = -1;
        double least = reach * reach;
        for (int i = 0; i < SPOTS.size(); i++) {
            double dx = SPOTS.get(i).x() - x, dy = SPOTS.get(i).y() - y;
            double d = dx * dx + dy * dy;
            if (d < least) { least = d; best = i; }
        }
        return best;
    }

    /**
     * Each number must be below 64, since Java masks the shift count to six bits.
     */
    private static long bits(int... numbers) {
        long out = 0;
        for (int n : numbers) out |= 1L << n;
        return out;
    }

    /**
     * For example, 17 is column 5, row 1.
     */
    private static int column(int number) { return (number - 1) / 3; }    // 1..3 is column zero, and so on
    private static int row(int number) { return 2 - (number - 1) % 3; }   // three is the top row, two the middle, one the bottom

    /**
     * The spots a bet can be laid on, in the one order everything agrees on:
     * zero, the straights one to thirty-six, the splits, the splits with zero, the streets,
     * the two trios with zero, the corners, first four, the lines, the three rows, the dozens,
     * and the even chances.
     */
    private static List<Spot> spots() {
        List<Spot> out = new ArrayList<>();
        out.add(new Spot(bits(0), 35, -0.5, 1.5, "0"));

        for (int n = 1; n <= 36; n++)
            out.add(new Spot(bits(n), 35, column(n) + 0.5, row(n) + 0.5, Integer.toString(n)));

        // These are 33 splits. n stops at 33 so that n + 3 is at most 36. The chip sits on the
        // line between the two columns.
        for (int n = 1; n <= 33; n++)   // splits between neighbouring columns
            out.add(new Spot(bits(n, n + 3), 17, column(n) + 1.0, row(n) + 0.5, n + " and " + (n + 3)));
        // Multiples of three are skipped because n and n + 1 would then lie in different streets.
        // That leaves 24 splits.
        for (int n = 1; n <= 35; n++)   // splits along each street
            if (n % 3 != 0)
                out.add(new Spot(bits(n, n + 1), 17, column(n) + 0.5, row(n), n + " and " + (n + 1)));

        for (int n = 1; n <= 3; n++)    // splits with zero
            out.add(new Spot(bits(0, n), 17, 0, row(n) + 0.5, "0 and " + n));
        for (int column = 0; column < 12; column++) {   // streets, then the two trios with zero
            int n = column * 3 + 1;
            // y = 3 is the bottom edge of the grid, where street bets sit.
            out.add(new Spot(bits(n, n + 1, n + 2), 11, column + 0.5, 3, n + " to " + (n + 2)));
        }
        out.add(new Spot(bits(0, 1, 2), 11, 0, 2, "0, 1 and 2"));
        out.add(new Spot(bits(0, 2, 3), 11, 0, 1, "0, 2 and 3"));

        // Multiples of three are skipped so that all four numbers share two streets. That gives 22
        // corners.
        for (int n = 1; n <= 32; n++)   // corners, by their lowest number
            if (n % 3 != 0)
                out.add(new Spot(bits(n, n + 1, n + 3, n + 4), 8, column(n) + 1.0, row(n),
                        n + ", " + (n + 1) + ", " + (n + 3) + " and " + (n + 4)));
        out.add(new Spot(bits(0, 1, 2, 3), 8, 0, 3, "0 to 3"));

        for (int column = 0; column < 11; column++) {   // lines
            int n = column * 3 + 1;
            out.add(new Spot(bits(n, n + 1, n + 2, n + 3, n + 4, n + 5), 5,
                    column + 1.0, 3, n + " to " + (n + 5)));
        }

        for (int row = 0; row < 3; row++) {             // rows, and dozens
            long rowBets = 0;
            // A row holds 12 numbers and pays 2 to 1. Its chip sits past the last column, at x =
            // 12.5.
            for (int n = 1; n <= 36; n++) if (row(n) == row) rowBets |= 1L << n;
            out.add(new Spot(rowBets, 2, 12.5, row + 0.5,
                    "the " + (row == 0 ? "top" : row == 1 ? "middle" : "bottom") + " row"));
        }
        for (int dozen = 0; dozen < 3; dozen++) {
            long dozenBets = 0;
            for (int n = dozen * 12 + 1; n <= dozen * 12 + 12; n++) dozenBets |= 1L << n;
            out.add(new Spot(dozenBets, 2, 2.0 + 4 * dozen, 3.5, (dozen * 12 + 1) + " to " + (dozen * 12 + 12)));
        }

        // These loops start at 1, so zero loses every even chance.
        long low = 0, high = 0, even = 0, odd = 0, blacks = 0;
        for (int n = 1; n <= 36; n++) {
            if (n <= 18) low |= 1L << n; else high |= 1L << n;
            if (n % 2 == 0) even |= 1L << n; else odd |= 1L << n;
            if ((REDS >> n & 1) == 0) blacks |= 1L << n;
        }
        // Order matters: chance i is laid at x = 1 + 2i, left to right across the felt.
        long[] chances = {low, even, REDS, blacks, odd, high};
        String[] names = {"1 to 18", "even", "red", "black", "odd", "19 to 36"};
        for (int i = 0; i < chances.length; i++)
            out.add(new Spot(chances[i], 1, 1.0 + 2 * i, 4.5, names[i]));

        return List.copyOf(out);
    }

    public static final class Seat {
        /**
         * gone means the player left while bets were in play. The seat stays taken until the round
         * is paid.
         */
        public boolean taken, gone, ready;
        /**
         * A LinkedHashMap keeps bets in the order they were first placed.
         */
        public final Map<Integer, Long> bets = new LinkedHashMap<>();   // spot index to what is on it
        public final Map<Integer, Long> last = new LinkedHashMap<>();   // the bets of the last round played
        /**
         * This is the gross return of the last spin, stake included, and it is zero while
         * spinning.
         */
        public long won;

        public long staked() { long sum = 0; for (long b : bets.values()) sum += b; return sum; }
    }

    private final Purse purse;
    private final RandomGenerator random;
    private final long least, most;

    public final Seat[] seats;
    private final List<Integer> past = new ArrayList<>();
    private int phase = WAITING, clock, result = -1, round;

    public Roulette(Purse purse, RandomGenerator random, int places, long least, long most) {
        this.seats = new Seat[places];
        this.purse = purse;
        this.random = random;
        this.least = least;
        this.most = most;
        for (int i = 0; i < seats.length; i++) seats[i] = new Seat();
    }

    public int phase() { return phase; }
    public int clock() { return clock; }
    public int round() { return round; }
    public int result() { return result; }
    public List<Integer> past() { return past; }
    public long least() { return least; }
    public long most() { return most; }

    /**
     * True only while the wheel spins or pays and this seat has bets on it.
     */
    public boolean inRound(int seat) { return phase >= SPINNING && !seats[seat].bets.isEmpty(); }
    public boolean idle() {
        if (phase != WAITING) return false;
        for (Seat seat : seats) if (seat.taken) return false;
        return true;
    }

    public void sit(int seat) {
        Seat s = seats[seat];
        s.taken = true;
        s.gone = false;
        s.ready = false;
        s.bets.clear();
        // Clearing last means a new player cannot rebet the previous occupant's bets.
        s.last.clear();
        s.won = 0;
    }

    public void leave(int seat) {
        Seat s = seats[seat];
        if (!s.taken) return;
        // Before the spin, the stake goes back and the seat is freed at once.
        if (phase < SPINNING) {
            long back = s.staked();
            if (back > 0) purse.pay(seat, back);
            s.bets.clear();
            s.taken = false;
            // If the last bets leave, the countdown stops and the next first chip starts it
            // afresh.
            if (phase == BETTING && noBets()) { phase = WAITING; clock = 0; }
        } else if (s.bets.isEmpty()) {
            s.taken = false;
        } else {
            s.gone = true;      // the bets play on; the seat is freed once the round is paid
        }
    }

    private boolean noBets() {
        for (Seat seat : seats) if (!seat.bets.isEmpty()) return false;
        return true;
    }

    /**
     * True once every seat with a bet has signed it off, and there is a bet to take.
     * Players who have not sat, or who sat without betting, do not keep the room waiting.
     */
    private boolean allReady() {
        boolean any = false;
        for (Seat seat : seats) {
            if (!seat.taken) continue;
            if (!seat.bets.isEmpty() && !seat.ready) return false;
            if (!seat.bets.isEmpty()) any = true;
        }
        return any;
    }

    /**
     * Returns whether the action took effect. Nothing changes once spinning, or for a seat whose
     * player has left.
     */
    public boolean act(int seat, int action, long spot, long amount) {
        Seat s = seats[seat];
        if (!s.taken || s.gone || phase >= SPINNING) return false;

        switch (action) {
            case PLACE -> {
                // The check is against the int range before the cast, so no long can alias a valid
                // index.
                if (spot < 0 || spot >= SPOTS.size() || amount < least) return false;
                long there = s.bets.getOrDefault((int) spot, 0L);
                // least limits each chip and most limits a spot's total. The purse is asked last,
                // so a refused chip takes nothing.
                if (there + amount > most || !purse.take(seat, amount)) return false;
                s.bets.put((int) spot, there + amount);
                s.ready = false;    // a new chip takes back the sign-off
                // Only the first chip on a waiting table starts the countdown. Later chips leave
                // it running.
                opened();
                return true;
            }
            case CLEAR -> {
                long back = s.staked();
                if (back == 0) return false;
                purse.pay(seat, back);
                s.bets.clear();
                s.ready = false;
                if (phase == BETTING && noBets()) { phase = WAITING; clock = 0; }
                return true;
            }
            case REBET -> {
                // This only works on a bare seat. The last bets passed the fixed limits when first
                // placed, so only the purse is checked.
                if (!s.bets.isEmpty() || s.last.isEmpty()) return false;
                long total = 0;
                for (long b : s.last.values()) total += b;
                if (!purse.take(seat, total)) return false;
                s.bets.putAll(s.last);
                opened();
                return true;
            }
            case READY -> {
                if (phase != BETTING || s.bets.isEmpty()) return false;
                s.ready = true;
                // min only ever shortens the wait. With fewer than READY_TICKS left, the clock is
                // unchanged.
                if (allReady()) clock = Math.min(clock, READY_TICKS);   // everyone is ready: cut the wait short
                return true;
            }
        }
        return false;
    }

    private void opened() {
        if (phase == WAITING) { phase = BETTING; clock = BETTING_TICKS; }
    }

    /**
     * Returns true when the phase changes. A WAITING table has a zero clock and falls through to
     * false.
     */
    public boolean tick() {
        if (clock > 0 && --clock > 0) return false;

        switch (phase) {
            case BETTING -> {
                round++;
                // The result is drawn as betting closes, and it is paid only when SPINNING runs
                // out.
                result = random.nextInt(NUMBERS);
                for (Seat s : seats) s.won = 0;
                phase = SPINNING;
                clock = SPIN_TICKS;
                return true;
            }
            case SPINNING -> {
                for (int i = 0; i < seats.length; i++) {
                    Seat s = seats[i];
                    long won = 0;
                    for (Map.Entry<Integer, Long> bet : s.bets.entrySet()) {
                        Spot spot = SPOTS.get(bet.getKey());
                        // pays + 1 returns the stake too: 10 on a straight at 35 to one pays 360.
                        if (spot.wins(result)) won += bet.getValue() * (spot.pays() + 1);
                    }
                    s.won = won;
                    // This pays by seat index, so a player who has left still gets the winnings.
                    if (won > 0) purse.pay(i, won);
                }
                past.add(0, result);
                while (past.size() > REMEMBERED) past.remove(past.size() - 1);
                phase = PAYING;
                clock = PAYING_TICKS;
                return true;
            }
            case PAYING -> {
                for (Seat s : seats) {
                    // Seats that sat the round out keep their older bets for REBET.
                    if (!s.bets.isEmpty()) { s.last.clear(); s.last.putAll(s.bets); }
                    s.bets.clear();
                    s.ready = false;
                    if (s.gone) { s.gone = false; s.taken = false; }
                }
                phase = WAITING;
                clock = 0;
                return true;
            }
            default -> { return false; }
        }
    }
}
