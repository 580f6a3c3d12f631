/*
 * Runs the server-side state of one darts match and sends it to viewers. Calls to act start a
 * match or take one dart at a time: CHARGE records the sway seed and drunkenness, and THROW lands
 * the dart from them. throwAt then scores the dart with the Darts rules for the chosen game and
 * moves the turn with after(). The fields turn, phase, charging and between are shared by all
 * these paths. Each THROW needs its own CHARGE first, and a finished turn's darts are cleared only
 * on the next CHARGE. write packs the whole state into one DartsState for every viewer.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.game.Darts;
import com.cylaro.mod.casino.net.DartsState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Darts at a station, up to four throwing. {@code GAME} picks the game ({@code a}) and starts a match, as
 * {@code NEW} does: with company a bull-up first, the nearest starting and the rest following nearest first.
 * {@code CHARGE} raises the arm (a new sway seed, and the thrower's drunkenness from the bar's meter); {@code THROW} takes
 * {@link Darts#packThrow} in {@code a} and the aimed point, {@link Darts#pack}, in {@code b}. The darts of a
 * finished turn stay on the board until the next thrower raises the arm.
 */
final class DartsTable implements CasinoServer.Game {
    private static final int N = Darts.PLAYERS;
    private final CasinoServer.Table table;
    /**
     * turnStart is the thrower's count when their turn began and is passed to the x01 rule; thrown
     * counts this turn's darts; since is the game time of the last dart; winner and charging hold
     * a seat, or -1 when there is none.
     */
    private int game, phase = Darts.PLAYING, turn, round = 1, legStarter, turnStart = Darts.start(0), thrown, since,
            winner = -1, charging = -1;
    private final int[] counts = new int[N], legs = new int[N], dartsThrown = new int[N], scored = new int[N];
    private final boolean[] opened = new boolean[N];
    private final int[][] marks = new int[N][Darts.CRICKET_NUMBERS.length];
    /**
     * Each seat's distance from the bull in the bull-up; -1 means that seat has not thrown for the
     * bull yet.
     */
    private final float[] bullUp = {-1, -1, -1, -1};
    private List<DartsState.Dart> darts = new ArrayList<>();
    private String said = "";
    private long seed;
    private float tipsy;
    /**
     * Set when a turn, leg or bull-up ends: the darts stay shown until the next CHARGE clears them
     * and takes a new turnStart.
     */
    private boolean between;

    DartsTable(CasinoServer.Table table) {
        this.table = table;
        Arrays.fill(counts, Darts.start(game));
    }

    @Override public boolean free(int seat) { return true; }
    @Override public boolean tick() { return false; }
    @Override public boolean standing() { return true; }
    @Override public void refund() { }

    private boolean[] playing() {
        boolean[] in = new boolean[N];
        for (int s = 0; s < N; s++) in[s] = table.at[s] != null;
        return in;
    }

    /** The next one standing after {@code seat} in throwing order: nearest the bull first, then seat order. */
    private int after(int seat) {
        // Arrays.sort is stable on objects, so seats tied on rank (all unthrown, for example) keep
        // seat order.
        Integer[] order = {0, 1, 2, 3};
        Arrays.sort(order, Comparator.comparingDouble(this::rank));
        int at = Arrays.asList(order).indexOf(seat);
        // With bullUp {30, -1, 5, 12} the order is 2, 3, 0, 1, so after(0) checks seat 1 first and
        // then wraps to 2. If k reaches N, the seat itself is returned when it still stands.
        for (int k = 1; k <= N; k++) if (table.at[order[(at + k) % N]] != null) return order[(at + k) % N];
        return seat;
    }

    private double rank(int seat) {
        return bullUp[seat] < 0 ? Double.MAX_VALUE : bullUp[seat];
    }

    /** The first to throw: nearest the bull, or the lowest seat. */
    private int first() {
        // min keeps the earliest of equal ranks, so ties go to the lowest seat; 0 when nobody
        // stands.
        return IntStream.range(0, N).filter(s -> table.at[s] != null).boxed().min(Comparator.comparingDouble(this::rank))
                .orElse(0);
    }

    /**
     * Resets only the per-leg state; the legs won and the match totals are kept.
     */
    private void fresh(int seat) {
        counts[seat] = Darts.start(game);
        opened[seat] = false;
        Arrays.fill(marks[seat], 0);
    }

    @Override
    public void sit(int seat) {
        fresh(seat);
        legs[seat] = dartsThrown[seat] = scored[seat] = 0;
        bullUp[seat] = -1;
        // A lone player starts a fresh match. A newcomer to a running match joins it with a fresh
        // count and no bull distance.
        if (IntStream.range(0, N).noneMatch(s -> s != seat && table.at[s] != null)) start();
    }

    @Override
    public void leave(int seat) {
        if (charging == seat) charging = -1;
        // With the board empty, the state is left as it is until the next sit starts a new match.
        if (IntStream.range(0, N).noneMatch(s -> table.at[s] != null)) return;
        // The leg's starter going, on their turn or not, hands the start (and the round count) on.
        if (phase != Darts.BULL_UP && legStarter == seat) legStarter = after(seat);
        if (turn != seat) return;
        if (phase == Darts.BULL_UP) {
            bullNext();
        } else {
            turn = after(seat);
            between = true;
        }
    }

    /** A match of the chosen game for everyone standing at the board. */
    private void start() {
        for (int s = 0; s < N; s++) {
            fresh(s);
            legs[s] = dartsThrown[s] = scored[s] = 0;
            bullUp[s] = -1;
        }
        darts = new ArrayList<>();
        thrown = 0;
        round = 1;
        winner = charging = -1;
        between = false;
        turn = first();
        // Two or more players means a bull-up first. A lone player throws at once and starts the
        // leg.
        if (IntStream.range(0, N).filter(s -> table.at[s] != null).count() > 1) {
            phase = Darts.BULL_UP;
            said = Darts.name(game) + ". Bull up: nearest the bull throws first.";
        } else {
            phase = Darts.PLAYING;
            legStarter = turn;
            turnStart = counts[turn];
            said = Darts.name(game) + ".";
        }
    }

    /** The next to throw for the bull, or the order settled once all have. */
    private void bullNext() {
        // Bull-up throws go in plain seat order from the current thrower; rank decides only who
        // starts afterwards.
        for (int k = 1; k <= N; k++) {
            int s = (turn + k) % N;
            if (table.at[s] != null && bullUp[s] < 0) {
                turn = s;
                return;
            }
        }
        legStarter = turn = first();
        phase = Darts.PLAYING;
        // Leaves the bull-up darts on the board until the first CHARGE of the match.
        between = true;
        round = 1;
        turnStart = counts[turn];
        said += " " + table.name(turn) + " throws first.";
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        switch (action) {
            case Darts.GAME -> {
                if (a < 0 || a >= Darts.GAMES) return false;
                game = (int) a;
                start();
            }
            case Darts.NEW -> start();
            case Darts.CHARGE -> {
                if (seat != turn || charging >= 0 || phase == Darts.MATCH_WON) return false;
                // The first CHARGE after a won leg resets every seat's count and marks, so the
                // finished leg stays visible until then.
                if (phase == Darts.LEG_WON) {
                    for (int s = 0; s < N; s++) fresh(s);
                    phase = Darts.PLAYING;
                    round = 1;
                }
                if (between) {
                    darts = new ArrayList<>();
                    thrown = 0;
                    between = false;
                    turnStart = counts[seat];
                }
                charging = seat;
                seed = table.casino.random.nextLong();
                // The thrower's bar meter as a fraction of Bar.FULL; it is passed to Darts.land
                // along with the seed.
                tipsy = (float) (BarTable.meter(table.at[seat]) / Bar.FULL);
            }
            case Darts.THROW -> {
                // The arm has to be raised first.
                if (seat != turn || charging != seat) return false;
                double[] t = Darts.unpackThrow((int) a), aim = Darts.unpack(b);
                double[] at = Darts.land(aim[0], aim[1], t[0], t[1], seed, tipsy, table.casino.random);
                throwAt(seat, at[0], at[1]);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void throwAt(int seat, double x, double y) {
        Darts.Hit hit = Darts.hit(x, y);
        darts.add(new DartsState.Dart((float) x, (float) y, hit.number(), hit.times(), seat));
        // Clearing charging means each further THROW needs a new CHARGE.
        charging = -1;
        since = (int) table.level.getGameTime();
        String who = table.name(seat);
        if (phase == Darts.BULL_UP) {
            // The straight-line distance from the board's origin; a dart at (3, 4) gives 5.
            bullUp[seat] = (float) Math.hypot(x, y);
            said = who + ": " + Math.round(bullUp[seat]) + " mm from the bull.";
            bullNext();
            return;
        }
        dartsThrown[seat]++;
        thrown++;
        said = who + ": " + hit.said() + ".";
        boolean won, bust = false;
        if (Darts.countsDown(game)) {
            Darts.Counted c = Darts.x01(game, counts[seat], turnStart, opened[seat], hit);
            // Adds the difference between the old and new count. If x01 returns a higher count,
            // for example on a bust, scored drops by the same amount.
            scored[seat] += counts[seat] - c.count();
            counts[seat] = c.count();
            opened[seat] = c.opened();
            bust = c.bust();
            won = c.count() == 0;
            if (bust) said += " Bust!";
        } else if (game == Darts.CRICKET) {
            // Cricket points depend on the marks of everyone standing, so playing() is passed in
            // each time.
            int points = Darts.cricket(marks, playing(), seat, hit);
            counts[seat] += points;
            scored[seat] += points;
            won = Darts.cricketWon(marks, counts, playing(), seat);
        } else {
            counts[seat] = Darts.clock(counts[seat], hit);
            scored[seat] += hit.points();
            won = Darts.clockWon(counts[seat]);
        }
        if (won) {
            legs[seat]++;
            between = true;
            if (legs[seat] >= Darts.LEGS_TO_WIN) {
                phase = Darts.MATCH_WON;
                winner = seat;
                said += " " + who + " wins the match!";
            } else {
                phase = Darts.LEG_WON;
                // The next leg's start passes on from the previous leg's starter, not from the
                // leg's winner.
                legStarter = turn = after(legStarter);
                said += " " + who + " wins the leg; " + table.name(turn) + " starts the next.";
            }
        } else if (bust || thrown == Darts.DARTS_A_TURN) {
            between = true;
            turn = after(seat);
            if (turn == legStarter) round++;
            said += " " + table.name(turn) + " to throw.";
        }
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        // The same state goes to every viewer: you and balance are not used. The dart list is
        // copied at this point.
        new DartsState(game, phase, table.players(N), table.playerNames(N), counts, opened, marks, legs, bullUp,
                dartsThrown, scored, turn, round, legStarter, turnStart, List.copyOf(darts), thrown, since, winner, said,
                seed, charging, tipsy, between).write(out);
    }
}
