/*
 * Runs a two-seat air hockey match as a phase machine advanced by tick(): WAITING until both seats
 * are filled, then COUNTING, PLAYING, SCORED, GAME_WON and WON. Between ticks, act() only moves
 * mallets or handles rematch requests. Each tick steps the rink with fromX/fromY and then copies
 * the mallets into them, so the next sweep starts where this one ended. write() snapshots all of
 * this into one HockeyState.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.AirHockey;
import com.cylaro.mod.casino.net.HockeyState;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Air hockey at a station, seat 0 defending the near goal. A match starts when both stand at the table: a
 * count-in, then the puck runs on the ticks; games to {@link AirHockey#GOALS_TO_WIN}, the match to
 * {@link AirHockey#GAMES_TO_WIN}. {@code MOVE} sends the mallet toward {@link AirHockey#pack}{@code (x, y)} in
 * {@code a}; {@code NEW} after a match asks for a rematch, which the other's {@code NEW} accepts.
 */
final class HockeyTable implements CasinoServer.Game {
    private static final double DT = 0.05;
    private final CasinoServer.Table table;
    /**
     * heard[i] counts ticks since seat i last sat or sent a MOVE; scores are goals in the current
     * game, games are games won in the match.
     */
    private final int[] scores = new int[2], games = new int[2], heard = new int[2];
    private AirHockey.Rink rink = new AirHockey.Rink();
    /**
     * asked is the seat with a rematch request pending, -1 for none; inHalf counts consecutive
     * ticks the puck has stayed on one side of y = 0.
     */
    private int winner = -1, sinceGoal, phase = AirHockey.WAITING, phaseTicks, inHalf, asked = -1;
    private String said = "";
    /** Where each mallet stood when the last tick ended: the step sweeps it from there. */
    private final double[] fromX = rink.mx.clone(), fromY = rink.my.clone();

    HockeyTable(CasinoServer.Table table) {
        this.table = table;
    }

    @Override public boolean free(int seat) { return true; }
    @Override public boolean standing() { return true; }
    @Override public void refund() { }

    private boolean both() {
        return table.at[0] != null && table.at[1] != null;
    }

    /**
     * Clears the whole match, serves to seat 0 and begins the count-in; the rules text goes out
     * with it.
     */
    private void match() {
        scores[0] = scores[1] = games[0] = games[1] = 0;
        winner = asked = -1;
        rink.serve(0);
        phase = AirHockey.COUNTING;
        phaseTicks = inHalf = 0;
        said = "First to " + AirHockey.GOALS_TO_WIN + " takes a game; " + AirHockey.GAMES_TO_WIN + " games the match.";
    }

    @Override
    public void sit(int seat) {
        heard[seat] = 0;
        // Only a WAITING table starts a match, so a seat filled mid-match does not restart it.
        if (both() && phase == AirHockey.WAITING) match();
    }

    @Override
    public void leave(int seat) {
        // Any other phase drops back to WAITING, and the next sit that fills both seats starts a
        // fresh match.
        if (phase == AirHockey.WAITING) return;
        phase = AirHockey.WAITING;
        phaseTicks = 0;
        asked = -1;
        said = table.name(seat) + " left the table.";
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        if (action == AirHockey.MOVE) {
            double[] to = AirHockey.unpack(a);
            // The target goes through keep for this seat, then reach from the mallet's position at
            // the last tick's end, so several MOVEs in one tick all measure from the same start
            // instead of compounding.
            to = AirHockey.keep(seat, to[0], to[1]);
            to = AirHockey.reach(fromX[seat], fromY[seat], to[0], to[1], DT);
            rink.mx[seat] = to[0];
            rink.my[seat] = to[1];
            heard[seat] = 0;
            return true;
        }
        if (action != AirHockey.NEW || phase != AirHockey.WON || !both()) return false;
        // Seat 0's NEW sets asked to 0; seat 1's NEW then finds asked == 1 - 1 and starts the
        // match. A repeat from the asker only restarts the wait.
        if (asked == 1 - seat) {
            match();
        } else {
            asked = seat;
            phaseTicks = 0;
            said = table.name(seat) + " asks for a rematch.";
        }
        return true;
    }

    @Override
    public boolean tick() {
        // The counters stop at Short.MAX_VALUE instead of overflowing.
        for (int i = 0; i < 2; i++) heard[i] = Math.min(heard[i] + 1, Short.MAX_VALUE);
        phaseTicks++;
        sinceGoal = Math.min(sinceGoal + 1, Short.MAX_VALUE);
        boolean changed = switch (phase) {
            case AirHockey.COUNTING -> next(AirHockey.COUNT_TICKS, AirHockey.PLAYING);
            case AirHockey.SCORED -> next(AirHockey.SCORED_TICKS, AirHockey.PLAYING);
            case AirHockey.GAME_WON -> {
                if (!next(AirHockey.GAME_TICKS, AirHockey.COUNTING)) yield false;
                // Scores are cleared only when the pause after a game ends, so the winning score
                // stays visible until then.
                scores[0] = scores[1] = 0;
                yield true;
            }
            case AirHockey.WON -> {
                // Once the request has waited ASK_TICKS it lapses, but the phase stays WON, so
                // either seat may ask again.
                if (asked < 0 || phaseTicks < AirHockey.ASK_TICKS) yield false;
                said = table.name(asked) + "'s rematch went unanswered.";
                asked = -1;
                yield true;
            }
            case AirHockey.PLAYING -> {
                // The side is taken before the step; crossing y = 0 during it resets inHalf.
                boolean near = rink.py < 0;
                int goal = AirHockey.step(rink, fromX, fromY, DT);
                inHalf = near == rink.py < 0 ? inHalf + 1 : 0;
                if (goal >= 0) {
                    // step reports the goal the puck entered, and the point goes to the other
                    // seat.
                    goal(1 - goal);
                } else if (inHalf >= AirHockey.HALF_TICKS) {
                    // Held on one side too long: the puck goes to the other.
                    int side = rink.py < 0 ? 0 : 1;
                    rink.serve(1 - side);
                    inHalf = 0;
                    said = "Too long on " + table.name(side) + "'s side: " + table.name(1 - side) + "'s puck.";
                }
                yield true;
            }
            default -> false;
        };
        // This runs after every phase, not only PLAYING, so the sweep origin always follows MOVEs
        // made while play is paused.
        System.arraycopy(rink.mx, 0, fromX, 0, 2);
        System.arraycopy(rink.my, 0, fromY, 0, 2);
        return changed;
    }

    /**
     * Example: from COUNTING, phaseTicks counts up each tick until it reaches COUNT_TICKS; the
     * phase then becomes PLAYING and the count restarts at 0.
     */
    private boolean next(int ticks, int then) {
        if (phaseTicks < ticks) return false;
        phase = then;
        phaseTicks = 0;
        return true;
    }

    /** A goal for {@code seat}: the one scored on serves. */
    private void goal(int seat) {
        scores[seat]++;
        sinceGoal = inHalf = phaseTicks = 0;
        rink.serve(1 - seat);
        String who = table.name(seat);
        if (scores[seat] < AirHockey.GOALS_TO_WIN) {
            phase = AirHockey.SCORED;
            said = "Goal for " + who + "!";
        } else if (++games[seat] < AirHockey.GAMES_TO_WIN) {
            phase = AirHockey.GAME_WON;
            said = who + " wins game " + (games[0] + games[1]) + ".";
        } else {
            phase = AirHockey.WON;
            winner = seat;
            said = who + " wins the match!";
        }
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        new HockeyState(table.players(2), table.playerNames(2), scores, (float) rink.px, (float) rink.py,
                (float) rink.vx, (float) rink.vy,
                new float[] {(float) rink.mx[0], (float) rink.mx[1]}, new float[] {(float) rink.my[0], (float) rink.my[1]},
                winner, sinceGoal, table.level.getGameTime(), phase, phaseTicks, inHalf, asked, said, games, heard)
                .write(out);
    }
}
