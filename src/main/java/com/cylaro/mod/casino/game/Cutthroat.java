package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Cutthroat pool: every player owns an equal set of the numbered balls, and the last
 * player with a ball of their own on the table wins.
 */
public final class Cutthroat {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Cutthroat() {
    }

    /**
     * Balls per player; players must be positive or this divides by zero. With 3 players each owns
     * 5, with 5 players each owns 3.
     */
    public static int each(int players) {
        return 15 / players;
    }

    /** Which player a ball belongs to, -1 for the cue ball or anything outside 1..15. */
    public static int owner(int ball, int players) {
        // Owners are numbered from 0 in ball order. With 3 players, ball 7 gives (7 - 1) / 5 = 1,
        // the second player.
        return ball > 0 && ball < Pool.BALLS ? (ball - 1) / each(players) : -1;
    }

    /** {from,to} inclusive range of ball numbers a player owns. */
    public static int[] set(int place, int players) {
        // With 3 players, place 1 gives {6, 10}.
        int n = each(players);
        return new int[]{place * n + 1, place * n + n};
    }

    /** How many of a player's own are still on the table. */
    public static int left(Pool.Rack rack, int place, int players) {
        // rack.down is indexed by ball number, so the set's bounds index it directly.
        int[] s = set(place, players);
        int count = 0;
        for (int b = s[0]; b <= s[1]; b++) {
            if (!rack.down[b]) {
                count++;
            }
        }
        return count;
    }

    /**
     * The order the balls are racked in: the 1 first, the other fourteen shuffled.
     */
    public static int[] rackOrder(Random random) {
        // Only the fourteen balls after the 1 are shuffled, so the 1 always comes first.
        List<Integer> rest = new ArrayList<>();
        for (int b = 2; b < Pool.BALLS; b++) {
            rest.add(b);
        }
        // The caller's Random drives the shuffle, so the same seeded Random gives the same rack.
        Collections.shuffle(rest, random);
        int[] order = new int[15];
        order[0] = 1;
        for (int i = 1; i < order.length; i++) {
            order[i] = rest.get(i - 1);
        }
        return order;
    }

    /**
     * The result of one judged shot: any foul, who plays next, the winner (or -1), whether
     * to rack again, where the cue ball may be placed, the table after the shot, the balls
     * put back on it and what is announced.
     */
    public record Verdict(EightBall.Foul foul, boolean goesOn, int next, int winner, boolean rerack,
                          boolean ballInHand, boolean behindHead, Pool.Rack rack, List<Integer> returned,
                          String said) {
    }

    /**
     * Judges one shot. On a foul every other player still in gets their lowest pocketed
     * ball back on the foot spot, the fouler keeps what they pocketed, and the next player
     * takes the cue ball in hand.
     */
    public static Verdict judge(int place, String[] names, boolean[] gone, boolean broken, Pool.Rack before,
                                Pool.Outcome shot) {
        int n = names.length;
        // Returned balls are written into this rack, never into shot.after() directly.
        Pool.Rack after = shot.after().copy();
        boolean scratch = shot.scratched();
        int objects = 0;
        // Ball 0 is the cue ball and does not count as pocketed.
        for (int b : shot.sunk()) {
            if (b != Pool.CUE) {
                objects++;
            }
        }

        // A break is legal only if it pockets a ball or drives four balls to a cushion; an
        // illegal break without a scratch is racked again for the next player. A scratch
        // on the break is a foul.
        EightBall.Foul foul;
        if (!broken) {
            if (!scratch && objects == 0 && shot.railBalls() < 4) {
                // Nobody can be out before the break, so the next player is found from gone alone.
                return new Verdict(EightBall.Foul.NONE, false, nextIn(place, gone, null, n), -1, true,
                        false, false, after, List.of(),
                        "Not a legal break: no ball pocketed and fewer than four to a cushion. Racked again for "
                                + names[nextIn(place, gone, null, n)] + " to break.");
            }
            // Only a scratch can be a foul on the break; the other checks apply once the table is
            // broken.
            foul = scratch ? EightBall.Foul.SCRATCH : EightBall.Foul.NONE;
        } else if (scratch) {
            foul = EightBall.Foul.SCRATCH;
        } else if (shot.firstHit() < 0) {
            foul = EightBall.Foul.NO_CONTACT;
        } else if (objects == 0 && !shot.railAfterHit()) {
            foul = EightBall.Foul.NO_RAIL;
        } else {
            foul = EightBall.Foul.NONE;
        }

        // Taken on the table before the shot, so players the shot knocks out are still known, both
        // to announce them and to settle a tie for the win.
        boolean[] wasIn = new boolean[n];
        for (int p = 0; p < n; p++) {
            wasIn[p] = !gone[p] && left(before, p, n) > 0;
        }

        // On a foul each other player who was still in gets their own lowest pocketed ball
        // back, set on the foot spot. The fouler's own balls stay pocketed.
        List<Integer> returned = new ArrayList<>();
        StringBuilder back = new StringBuilder();
        // Starts at k = 1, so the fouler gets nothing back; others are served in turn order.
        if (foul != EightBall.Foul.NONE) {
            for (int k = 1; k < n; k++) {
                int p = (place + k) % n;
                if (!wasIn[p]) {
                    continue;
                }
                int[] s = set(p, n);
                for (int b = s[0]; b <= s[1]; b++) {
                    if (!after.down[b]) {
                        continue;
                    }
                    // The spot is taken again for each ball, after any earlier ball has been set
                    // on this table.
                    double[] spot = Pool.footSpot(after);
                    after.down[b] = false;
                    after.x[b] = spot[0];
                    after.y[b] = spot[1];
                    returned.add(b);
                    back.append(back.isEmpty() ? "" : ", ").append(names[p]).append(" gets the ").append(b)
                            .append(" back");
                    // Only the lowest pocketed ball of each player comes back.
                    break;
                }
            }
        }

        // A player stays in while any of their own balls is still on the table.
        boolean[] in = new boolean[n];
        int count = 0;
        int last = -1;
        for (int p = 0; p < n; p++) {
            // Counted after balls are returned, so a player whose last ball came back is still in.
            in[p] = !gone[p] && left(after, p, n) > 0;
            if (in[p]) {
                count++;
                last = p;
            }
        }

        String who = names[place];
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < n; p++) {
            if (wasIn[p] && !in[p] && !gone[p]) {
                out.append(out.isEmpty() ? "" : " ").append(names[p]).append(" is out.");
            }
        }
        String sank = sunk(shot);

        // Checked before the foul, so a fouling shot that leaves one player in still ends the
        // game. Count is 0 when the shot clears every remaining ball.
        if (count <= 1) {
            int winner = count == 1 ? last : lastToGo(shot, wasIn, n);
            return new Verdict(foul, false, winner, winner, false, false, false, after, returned,
                    (sank.isEmpty() ? "" : who + " pockets " + sank + ". ") + names[winner]
                            + " is the last with a ball on the table and wins!");
        }

        // A foul ends the turn and gives the next player ball in hand: behind the head
        // string after a scratch on the break, anywhere otherwise.
        if (foul != EightBall.Foul.NONE) {
            int next = nextIn(place, gone, in, n);
            // Reaching here before the break means a scratch, since an illegal break without one
            // returned above.
            boolean behind = !broken;
            String why = !broken ? who + " scratches on the break." : "Foul: " + foul.why + ".";
            return new Verdict(foul, false, next, -1, false, true, behind, after, returned,
                    why + (back.isEmpty() ? "" : " " + back + ".")
                            + (out.isEmpty() ? "" : " " + out) + " " + names[next]
                            + " has the cue ball in hand" + (behind ? " behind the head string." : "."));
        }
        // Any object ball pocketed keeps the turn, even another player's, provided the shooter
        // still has a ball of their own.
        if (objects > 0 && in[place]) {
            return new Verdict(foul, true, place, -1, false, false, false, after, returned,
                    who + " pockets " + sank + (out.isEmpty() ? "" : ". " + out.toString().trim())
                            + (out.isEmpty() ? " and shoots again." : " " + who + " shoots again."));
        }
        int next = nextIn(place, gone, in, n);
        // On a break this is reached only when the breaker does not shoot again.
        String lead = !broken ? "A good break. " : sank.isEmpty() ? "" : who + " pockets " + sank + ". ";
        return new Verdict(foul, false, next, -1, false, false, false, after, returned,
                lead + (out.isEmpty() ? "" : out + " ") + names[next] + "'s turn.");
    }

    private static int nextIn(int place, boolean[] gone, boolean[] in, int n) {
        // Runs to k = n, so the shooter is found last and returned when nobody else qualifies.
        for (int k = 1; k <= n; k++) {
            int p = (place + k) % n;
            // With in null, as on the break, only players marked gone are skipped.
            if (in == null ? !gone[p] : in[p]) {
                return p;
            }
        }
        return place;
    }

    private static int lastToGo(Pool.Outcome shot, boolean[] wasIn, int n) {
        int winner = -1;
        // The last matching ball in the pocketing order decides the winner.
        for (int b : shot.sunk()) {
            int p = owner(b, n);
            if (p >= 0 && wasIn[p]) {
                winner = p;
            }
        }
        // Falls back to player 0 when no pocketed ball belonged to a player who was in.
        return Math.max(0, winner);
    }

    private static String sunk(Pool.Outcome shot) {
        StringBuilder out = new StringBuilder();
        // Listed in the order pocketed, without the cue ball.
        for (int b : shot.sunk()) {
            if (b == Pool.CUE) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(", ");
            }
            out.append("the ").append(b);
        }
        return out.toString();
    }
}
