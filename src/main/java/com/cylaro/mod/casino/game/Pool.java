package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool table physics: sixteen balls, the cue and the fifteen of the rack,
 * four corner and two side pockets, and a fixed-step loop that runs a shot
 * until every ball has stopped.
 */
public final class Pool {

    private Pool() {
    }

    public static final int BALLS = 16;
    public static final int CUE = 0;
    /**
     * The eight ball is index 8.
     */
    public static final int EIGHT = BALLS / 2;

    public static final double HALF_WIDE = 0.78;
    public static final double HALF_LONG = 1.56;
    /** Ball radius. */
    public static final double BALL = 0.05;
    public static final double CORNER = 0.11;
    public static final double SIDE = 0.095;

    /** Rolling friction. */
    public static final double ROLL = 0.30;
    /** Share of the speed a cushion gives back. */
    public static final double CUSHION = 0.78;
    /** Restitution between balls. */
    public static final double KNOCK = 0.95;
    public static final double TOP_SPEED = 8.0;
    public static final double STEP = 1.0 / 240;
    /** Most physics steps a shot may take. */
    public static final int LONGEST = 240 * 40;

    /**
     * Twelve steps of 1/240 s each, or 0.05 s of table time.
     */
    public static final int STEPS_A_TICK = 12;

    /** Messages. */
    public static final int SHOOT = 1;
    public static final int NEW = 2;
    public static final int PLACE = 3;
    public static final int AIM = 4;
    public static final int CHARGE = 5;
    public static final int CALL = 6;
    public static final int DOWN = 7;

    /** Seconds for the power bar to fill once. */
    public static final double DRAW_SECONDS = 1.4;

    /** Four corners and the middle of each long side: x, y, radius. */
    private static final double[][] POCKETS = {
            {-HALF_WIDE, -HALF_LONG, CORNER},
            { HALF_WIDE, -HALF_LONG, CORNER},
            {-HALF_WIDE,  HALF_LONG, CORNER},
            { HALF_WIDE,  HALF_LONG, CORNER},
            {-HALF_WIDE, 0,          SIDE},
            { HALF_WIDE, 0,          SIDE},
    };
    public static final int POCKET_COUNT = POCKETS.length;
    /**
     * Halfway from the centre to the head rail, at y = -0.78.
     */
    public static final double HEAD_STRING = -HALF_LONG / 2;

    /** The whole table. */
    public static final class Rack {
        public final double[] x = new double[BALLS];
        public final double[] y = new double[BALLS];
        public final boolean[] down = new boolean[BALLS];

        public Rack copy() {
            Rack c = new Rack();
            System.arraycopy(x, 0, c.x, 0, BALLS);
            System.arraycopy(y, 0, c.y, 0, BALLS);
            System.arraycopy(down, 0, c.down, 0, BALLS);
            return c;
        }
    }

    /** What fell and into which pocket, what the cue hit first, and the
     *  table after the shot. */
    public record Outcome(Rack after, List<Integer> sunk, List<Integer> pockets,
                          int firstHit, boolean railAfterHit, int railBalls,
                          int steps) {
        public boolean scratched() {
            return sunk.contains(CUE);
        }

        public int pocketOf(int ball) {
            int i = sunk.indexOf(ball);
            return i < 0 ? -1 : pockets.get(i);
        }
    }

    /** Visitor for every physics step. */
    public interface Frames {
        void at(int step, Rack table);
    }

    public static double[] pocket(int index) {
        return new double[]{POCKETS[index][0], POCKETS[index][1]};
    }

    /**
     * The fifteen in their triangle: apex at the foot spot, 8 in the
     * middle of the third row.
     */
    public static Rack racked() {
        return racked(new int[]{1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 6, 13, 7, 14, 15});
    }

    /** {@code order} lists the fifteen balls row by row from the apex. */
    public static Rack racked(int[] order) {
        Rack out = new Rack();
        // Just over two radii (0.1), so racked balls start 0.0002 apart and are not treated as
        // touching.
        double span = 2 * BALL + 0.0002;
        // Row spacing of a tight triangle, about 0.0868.
        double rise = span * Math.sqrt(3) / 2;
        int slot = 0;

        for (int row = 0; row < 5; row++) {
            for (int i = 0; i <= row; i++) {
                int ball = order[slot++];
                // Centres each row on x = 0. Row 2 sits at -1, 0 and +1 span.
                out.x[ball] = (i - row / 2.0) * span;
                // The apex is at y = 0.78 and the rows grow toward the foot rail. The last row is
                // at about 1.13, inside the cushion line at 1.51.
                out.y[ball] = HALF_LONG / 2 + row * rise;
            }
        }
        out.x[CUE] = 0;
        out.y[CUE] = -HALF_LONG / 2;
        return out;
    }

    /**
     * The whole thing. {@code angle} in radians: 0 drives +y, toward the
     * foot rail. One frame per physics step, then silence once everything
     * has settled.
     */
    public static Outcome shoot(Rack before, double angle, double power, Frames frames) {
        // Works on a copy, so the caller's rack stays as it was.
        Rack r = before.copy();
        double[] vx = new double[BALLS];
        double[] vy = new double[BALLS];

        // Power is held to 0..1, so the cue leaves at 0 to 8.
        double pull = TOP_SPEED * Math.max(0, Math.min(1, power));
        vx[CUE] = Math.sin(angle) * pull;
        vy[CUE] = Math.cos(angle) * pull;

        List<Integer> sunk = new ArrayList<>();
        List<Integer> holes = new ArrayList<>();
        boolean[] hitRail = new boolean[BALLS];
        boolean cushionSecond = false;
        int struck = -1;
        int step = 0;
        // Speed lost to rolling friction each step: ROLL * STEP = 0.00125.
        double drift = ROLL * STEP;

        for (; step < LONGEST; step++) {
            boolean rolling = false;
            for (int i = 0; i < BALLS; i++) {
                if (r.down[i]) continue;
                double speed = Math.hypot(vx[i], vy[i]);
                // A ball this slow stops outright; subtracting drift from it could turn it around.
                if (speed <= drift) {
                    vx[i] = vy[i] = 0;
                    continue;
                }
                rolling = true;
                // Friction acts against the direction of travel only.
                vx[i] -= vx[i] / speed * drift;
                vy[i] -= vy[i] / speed * drift;
                r.x[i] += vx[i] * STEP;
                r.y[i] += vy[i] * STEP;

                // The pocket test runs before the cushion clamp, so a ball crossing the cushion
                // line near a pocket falls instead of bouncing. A corner is still reached from the
                // clamped point (0.73, 1.51), about 0.071 from the pocket centre.
                int hole = pocketAt(r.x[i], r.y[i]);
                if (hole >= 0) {
                    r.down[i] = true;
                    vx[i] = vy[i] = 0;
                    sunk.add(i);
                    holes.add(hole);
                    continue;
                }
                boolean hitCushion = false;
                // Pins the ball back onto the cushion line and reflects the speed across it at
                // 78%.
                if (Math.abs(r.x[i]) > HALF_WIDE - BALL) {
                    r.x[i] = Math.copySign(HALF_WIDE - BALL, r.x[i]);
                    vx[i] = -vx[i] * CUSHION;
                    hitCushion = true;
                }
                if (Math.abs(r.y[i]) > HALF_LONG - BALL) {
                    r.y[i] = Math.copySign(HALF_LONG - BALL, r.y[i]);
                    vy[i] = -vy[i] * CUSHION;
                    hitCushion = true;
                }
                if (hitCushion) {
                    hitRail[i] = true;
                    // Cushions are checked before the collision pass, so a cushion hit in the same
                    // step as the first contact counts only from the next step.
                    if (struck >= 0) cushionSecond = true;
                }
            }

            for (int i = 0; i < BALLS; i++) {
                if (r.down[i]) continue;
                for (int j = i + 1; j < BALLS; j++) {
                    if (r.down[j]) continue;
                    double dx = r.x[j] - r.x[i];
                    double dy = r.y[j] - r.y[i];
                    double gap = Math.hypot(dx, dy);
                    // Coincident centres give no normal to push along, so the pair is left alone.
                    if (gap >= 2 * BALL || gap < 1e-12) continue;
                    double nx = dx / gap;
                    double ny = dy / gap;
                    // Each ball takes half the overlap, which keeps their midpoint fixed.
                    double push = (2 * BALL - gap) / 2;
                    r.x[i] -= nx * push;
                    r.y[i] -= ny * push;
                    r.x[j] += nx * push;
                    r.y[j] += ny * push;
                    double closing = (vx[i] - vx[j]) * nx + (vy[i] - vy[j]) * ny;
                    // The pair is already parting, so only the positions are corrected.
                    if (closing <= 0) continue;
                    // Equal masses: each ball takes (1 + KNOCK) / 2 of the closing speed. Head on,
                    // the struck ball gets 97.5% of it.
                    double kick = (1 + KNOCK) * closing / 2;
                    vx[i] -= kick * nx;
                    vy[i] -= kick * ny;
                    vx[j] += kick * nx;
                    vy[j] += kick * ny;
                    // Records only the first ball the cue touches; stays -1 if it hits nothing.
                    if (struck < 0 && (i == CUE || j == CUE)) struck = i == CUE ? j : i;
                }
            }

            // A frame goes out after every step, including the one where everything has stopped.
            if (frames != null) frames.at(step, r);
            // `step` ends at the index of the settled step, or at LONGEST if the shot was cut off.
            if (!rolling) break;
        }

        int touched = 0;
        // Starts at 1, so the count covers object balls only.
        for (int i = 1; i < BALLS; i++) if (hitRail[i]) touched++;
        return new Outcome(r, sunk, holes, struck, cushionSecond, touched, step);
    }

    private static int pocketAt(double x, double y) {
        for (int i = 0; i < POCKETS.length; i++) {
            // The first pocket in table order wins where the circles overlap.
            if (Math.hypot(x - POCKETS[i][0], y - POCKETS[i][1]) < POCKETS[i][2]) return i;
        }
        return -1;
    }

    /** Ball in hand: any point on the table clear of pockets and standing
     *  balls, and behind the head string when {@code behindHead}. */
    public static boolean placeable(Rack r, double x, double y, boolean behindHead) {
        // Keeps the centre inside the cushion lines.
        if (Math.abs(x) > HALF_WIDE - BALL || Math.abs(y) > HALF_LONG - BALL) return false;
        if (behindHead && y > HEAD_STRING) return false;
        if (pocketAt(x, y) >= 0) return false;
        // Starts at 1, so the cue's own old position never blocks it.
        for (int i = 1; i < BALLS; i++) {
            if (r.down[i]) continue;
            if (Math.hypot(r.x[i] - x, r.y[i] - y) < 2 * BALL) return false;
        }
        return true;
    }

    /** Free spot for the 8, starting at the foot spot. */
    public static double[] footSpot(Rack r) {
        for (int ring = 0; ring < 40; ring++) {
            // Rings 0 to 6 climb toward the foot rail in steps of 0.105 (0.78 up to 1.41). Past
            // the cushion line, the spot is stepped back from the foot spot instead, going below
            // it from ring 9 (0.675).
            double y = HALF_LONG / 2 + ring * BALL * 2.1;
            if (y > HALF_LONG - BALL) y = HALF_LONG / 2 - (ring - 8) * BALL * 2.1;
            boolean free = true;
            for (int i = 0; i < BALLS && free; i++) {
                if (i == EIGHT || r.down[i]) continue;
                // Just over two radii. Only spots on the centre line x = 0 are tried.
                if (Math.hypot(r.x[i] - 0, r.y[i] - y) < 0.1025) free = false;
            }
            if (free) return new double[]{0, y};
        }
        // Every ring was blocked, so the foot spot is returned even if it is taken.
        return new double[]{0, HALF_LONG / 2};
    }

    /** Power bar: rise 0 to 1, fall to 0, repeat. */
    public static double power(double seconds) {
        double d = Math.max(0, seconds) / DRAW_SECONDS;
        double phase = d - Math.floor(d);
        // Even periods rise and odd periods fall. At 2.1 s, d = 1.5 is in the odd period, so the
        // bar reads 0.5.
        return ((long) Math.floor(d)) % 2 == 0 ? phase : 1 - phase;
    }

    /** Solids 1-7, stripes 9-15, eight is judged separately. */
    public static boolean solid(int ball) {
        return ball >= 1 && ball <= 7;
    }

    public static boolean stripe(int ball) {
        return ball >= 9 && ball <= 15;
    }

    /** Free spot for the cue ball on the head string, trying alternate
     *  sides outward from the center. */
    public static double[] spot(Rack r) {
        for (int ring = 0; ring < 40; ring++) {
            // x runs 0, 0, +0.11, -0.11, +0.22, -0.22 and so on. Only spots up to 0.66 lie inside
            // the cushion line.
            double x = (ring % 2 == 0 ? 1 : -1) * (ring / 2) * BALL * 2.2;
            double y = HEAD_STRING;
            boolean free = Math.abs(x) <= HALF_WIDE - BALL;
            for (int i = 1; i < BALLS && free; i++) {
                // Needs 0.11 of clearance, slightly more than two radii.
                if (!r.down[i] && Math.hypot(r.x[i] - x, r.y[i] - y) < BALL * 2.2) free = false;
            }
            if (free) return new double[]{x, y};
        }
        return new double[]{0, HEAD_STRING};
    }
}
