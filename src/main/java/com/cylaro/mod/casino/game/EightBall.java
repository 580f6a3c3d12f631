/*
 * Rules 8-ball shots. judge takes the shooter's seat, the seat-to-group table, the rack as it
 * stood before the shot and the shot's outcome, and returns a Verdict: who goes on, the groups
 * after the shot, any winner, what happens to the table and the message. Until someone has broken,
 * the shot goes to breakShot. After that the foul is settled first, then a pocketed eight, then
 * plain fouls, then group scoring. Groups are read per ball through Pool, and left, side and sunk
 * supply counts and message text.
 */
package com.cylaro.mod.casino.game;

/**
 * 8-ball rule engine: decides every foul, group assignment and result of a shot.
 */
public final class EightBall {

    /** Ball groups. */
    public static final int OPEN = 0;
    public static final int SOLIDS = 1;
    public static final int STRIPES = 2;

    public static int group(int ball) {
        // A ball that is neither solid nor stripe maps to OPEN, so OPEN also means "no group".
        return Pool.solid(ball) ? SOLIDS : Pool.stripe(ball) ? STRIPES : OPEN;
    }

    public static String name(int group) {
        return group == SOLIDS ? "solids" : group == STRIPES ? "stripes" : "open";
    }

    /** A foul and the reason given for it. */
    public enum Foul {
        NONE(""),
        SCRATCH("the cue ball went down"),
        NO_CONTACT("the cue ball touched nothing"),
        WRONG_FIRST("the first ball touched was not theirs"),
        NO_RAIL("nothing reached a cushion after the first touch");

        public final String why;

        Foul(String why) {
            this.why = why;
        }
    }

    /**
     * What a shot means: the foul, whether the shooter goes on, the groups after it, the winner
     * (or -1), what happens to the table and the message to show.
     */
    public record Verdict(
            Foul foul,
            boolean goesOn,
            int[] groups,
            int winner,
            boolean rerack,
            boolean ballInHand,
            boolean behindHead,
            boolean spotEight,
            String said) {
    }

    private EightBall() {
    }

    /** Balls of a group still on the table. */
    public static int left(Pool.Rack rack, int group) {
        int n = 0;
        // Index 0 is skipped. A ball counts when its group matches and the rack does not mark it
        // down.
        for (int b = 1; b < Pool.BALLS; b++) {
            if (group(b) == group && !rack.down[b]) {
                n++;
            }
        }
        return n;
    }

    /**
     * Rule one shot.
     *
     * @param seat    whose turn it is
     * @param groups  seat -> group (never mutated; the verdict carries a copy)
     * @param broken  whether anyone has broken yet
     * @param shot    the result of the shot just played
     * @param called  the pocket called on the eight, or {@code -1}
     */
    public static Verdict judge(int seat, String[] names, int[] groups, boolean broken, Pool.Rack before,
            Pool.Outcome shot, int called) {
        // The next seat wraps round, so with four names seat 3 passes to seat 0.
        int other = (seat + 1) % names.length;
        String who = names[seat];
        String next = names[other];
        // Works on a copy, so the first scoring shot can reassign groups in the verdict without
        // touching the caller's array.
        int[] after = groups.clone();
        boolean scratch = shot.scratched();
        boolean eightDown = shot.sunk().contains(Pool.EIGHT);

        if (!broken) {
            return breakShot(seat, names, after, shot, scratch, eightDown);
        }

        int mine = groups[seat];
        // A player is on the eight only once they hold a group and the pre-shot rack had none of
        // it left. Balls of that group sunk on this very shot do not count yet.
        boolean onEight = mine != OPEN && left(before, mine) == 0;
        int first = shot.firstHit();

        Foul foul;
        // Only the first matching foul is reported, so a scratch that also touched nothing reports
        // SCRATCH.
        if (scratch) {
            foul = Foul.SCRATCH;
        } else if (first < 0) {
            foul = Foul.NO_CONTACT;
        } else if (mine != OPEN && (onEight ? first != Pool.EIGHT : group(first) != mine)) {
            foul = Foul.WRONG_FIRST;
        } else if (shot.sunk().isEmpty() && !shot.railAfterHit()) {
            foul = Foul.NO_RAIL;
        } else {
            foul = Foul.NONE;
        }

        if (eightDown) {
            // A called pocket of -1 never matches, so an uncalled eight always loses.
            boolean rightPocket = called >= 0 && shot.pocketOf(Pool.EIGHT) == called;
            // The shooter wins only when all three conditions hold. Any other eight in a pocket
            // gives the win to seat other.
            if (onEight && foul == Foul.NONE && rightPocket) {
                String win = names.length == 4
                        ? who + " pockets the eight: " + side(names, seat) + " win!"
                        : who + " pockets the eight and wins!";
                return new Verdict(foul, false, after, seat, false, false, false, false, win);
            }
            // The reason is chosen in priority order: not yet on the eight, then a foul, then the
            // wrong pocket.
            String why = !onEight ? "before clearing their group"
                    : foul != Foul.NONE ? "on a foul (" + foul.why + ")"
                    : "in a pocket they did not call";
            return new Verdict(foul, false, after, other, false, false, false, false,
                    who + " pockets the eight " + why + ". " + side(names, other)
                            + (names.length == 4 ? " win!" : " wins!"));
        }

        // Every foul ends the turn with ball in hand, and the groups stay as they were.
        if (foul != Foul.NONE) {
            return new Verdict(foul, false, after, -1, false, true, false, false,
                    "Foul: " + foul.why + ". " + next + " has the cue ball in hand.");
        }

        // Not a foul, but the turn still passes, even if balls were sunk.
        if (mine == OPEN && first == Pool.EIGHT) {
            return new Verdict(foul, false, after, -1, false, false, false, false,
                    who + " touched the eight first on an open table; " + next + "'s turn.");
        }

        int scored = OPEN;
        // On an open table the first non-cue, non-eight ball in sunk order decides the group, even
        // when balls of both groups went down.
        for (int s : shot.sunk()) {
            if (s == Pool.CUE || s == Pool.EIGHT) {
                continue;
            }
            if (mine == OPEN) {
                scored = group(s);
                break;
            }
            // With a group held, opponent balls sunk alongside are ignored; one ball of the
            // shooter's own group keeps the turn.
            if (group(s) == mine) {
                scored = mine;
            }
        }

        if (mine == OPEN && scored != OPEN) {
            for (int s = 0; s < after.length; s++) {
                // Every seat on the shooter's team gets the scored group, and every other seat
                // gets the opposite one.
                after[s] = PoolGame.team(s) == PoolGame.team(seat) ? scored : scored == SOLIDS ? STRIPES : SOLIDS;
            }
            return new Verdict(foul, true, after, -1, false, false, false, false,
                    who + " takes the " + name(scored) + " and shoots again.");
        }
        if (scored != OPEN) {
            return new Verdict(foul, true, after, -1, false, false, false, false,
                    who + " pockets " + sunk(shot) + " and shoots again.");
        }
        String sank = sunk(shot);
        return new Verdict(foul, false, after, -1, false, false, false, false,
                (sank.isEmpty() ? "" : who + " pockets " + sank + "; ") + next + "'s turn.");
    }

    private static Verdict breakShot(int seat, String[] names, int[] groups, Pool.Outcome shot, boolean scratch,
            boolean eightDown) {
        int other = (seat + 1) % names.length;
        String who = names[seat];
        String next = names[other];
        int objects = 0;
        for (int s : shot.sunk()) {
            if (s != Pool.CUE) {
                objects++;
            }
        }
        // A break is legal if any object ball, the eight included, went down, or if at least four
        // balls reached a cushion.
        boolean legal = objects > 0 || shot.railBalls() >= 4;
        // A scratch is judged before legality, so it counts as a foul even on a break that was
        // otherwise illegal. The eight is spotted if it fell too.
        if (scratch) {
            return new Verdict(Foul.SCRATCH, false, groups, -1, false, true, true, eightDown,
                    who + " scratches on the break. " + next + " has the cue ball in hand behind the head string.");
        }
        // An illegal break is not a foul: the table is reracked and the next player breaks.
        if (!legal) {
            return new Verdict(Foul.NONE, false, groups, -1, true, false, false, false,
                    "Not a legal break: no ball pocketed and fewer than four to a cushion. Racked again for "
                            + next + " to break.");
        }
        // The eight on the break does not lose: it is spotted and the breaker goes on.
        if (eightDown) {
            return new Verdict(Foul.NONE, true, groups, -1, false, false, false, true,
                    who + " pockets the eight on the break; it is spotted and " + who + " goes on.");
        }
        if (objects > 0) {
            return new Verdict(Foul.NONE, true, groups, -1, false, false, false, false,
                    who + " pockets " + sunk(shot) + " on the break and goes on; the table is open.");
        }
        return new Verdict(Foul.NONE, false, groups, -1, false, false, false, false,
                "A good break. " + next + "'s turn; the table is open.");
    }

    private static String side(String[] names, int place) {
        // With four names the partner sits two seats on, so seat 1 pairs with seat 3.
        return names.length == 4 ? names[place] + " and " + names[(place + 2) % 4] : names[place];
    }

    private static String sunk(Pool.Outcome shot) {
        StringBuilder out = new StringBuilder();
        for (int b : shot.sunk()) {
            if (b == Pool.CUE) {
                continue;
            }
            // Commas go only between entries, so sinking the 3 and the 11 gives "the 3, the 11".
            if (!out.isEmpty()) {
                out.append(", ");
            }
            out.append("the ").append(b);
        }
        return out.toString();
    }
}
