package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;

/**
 * The ball alley: the lane, the hump, the tilted board and its rings, simulated the same on client and server.
 */
public final class Alley {

    public static final int BALLS = 9;

    public static final int COUNT_IN = 60;

    public static final int ROLL_GAP = 8;

    public static final double BESIDE = 7.0;

    // --- The throw --------------------------------------------------------------------------

    public static final int ROLL = 1;
    public static final int START = 2;
    public static final int CHARGE = 3;

    /** How long the meter takes to go from empty to full, in seconds. */
    public static final double SET_SECONDS = 1.0;

    /** m/s^2. */
    public static final double GRAVITY = 14;

    /** seconds per step. */
    public static final double STEP = 1.0 / 240.0;

    /** Width of each side rail. */
    public static final double RAIL = 0.14;

    /** centre line of the lane in table metres. */
    public static final double MIDDLE_X = 1.0;

    // --- The ball ---------------------------------------------------------------------------

    public static final double BALL_R = 0.085;

    /** Where down the lane the ball leaves the hand. */
    public static final double HAND_Z = 0.15;

    /**
     * Lane height at z = 0, its climb in degrees, and the hump: where the lane ends, how far the
     * ball jumps ahead, and how much higher it leaves.
     */
    public static final double LANE_Y = 0.45;
    public static final double INCLINE = 6.0;
    public static final double HUMP_Z = 3.70;
    public static final double HUMP_LEN = 0.25;
    public static final double HUMP_RISE = 0.10;

    // --- The drop ---------------------------------------------------------------------------

    /** degrees above level the ball leaves the hump at. */
    public static final double LAUNCH = 48.0;

    /** where the foot of the board sits. */
    public static final double BOARD_Z = 4.0;
    /**
     * The board foot's height. BOARD_LEN is the slope length the ball bounces off; BACK_Z and
     * CAGE_Y are the back wall and ceiling in flight.
     */
    public static final double BOARD_Y = 0.80;

    /** the board's tilt from horizontal, in degrees. */
    public static final double TILT = 34.0;
    public static final double BOARD_LEN = 1.95;
    public static final double BACK_Z = 5.66;
    public static final double CAGE_Y = 2.60;

    // --- The meter's ends -------------------------------------------------------------------

    /** Ball speed, in metres a second, at the meter's two ends. */
    public static final double SLOWEST = 3.2;
    public static final double FASTEST = 9.5;

    // --- The physics -------------------------------------------------------------------------

    private static final double ROLL_DRAG = 0.45;
    /**
     * Each *_KEEPS is the share of speed kept through a bounce or landing. A ball in a ring sinks
     * below LIP_SPEED. The outer lip bounces balls slower than BOWL_HOP.
     */
    private static final double BOARD_DRAG = 0.60;
    private static final double RAIL_KEEPS = 0.70;
    private static final double HUMP_KEEPS = 0.95;
    private static final double WALL_KEEPS = 0.60;
    private static final double BACK_KEEPS = 0.60;
    private static final double CAGE_KEEPS = 0.30;
    private static final double LAND_KEEPS = 0.55;
    private static final double HOP_KEEPS = 0.50;
    private static final double LIP_SPEED = 2.0;
    private static final double BOWL_HOP = 3.0;
    private static final double BOWL_KEEPS = 0.40;
    /** The longest a roll may run, in seconds. */
    private static final double LONGEST = 6.0;

    // --- The rings ---------------------------------------------------------------------------

    public static final int SINK = 6;
    /** {score, u, w, radius}, innermost ring first so the best ring covering a point is the one paid. */
    public static final double[][] RINGS = {
        {50, 0.000, 1.190, 0.155},
        {40, 0.000, 1.130, 0.235},
        {30, 0.000, 1.050, 0.330},
        {20, 0.000, 0.950, 0.450},
        {10, 0.000, 0.820, 0.600},
    };

    /** {score, u, w, radius, top speed it drops in at}. */
    public static final double[][] CUPS = {
        {100, -0.62, 1.70, 0.120, 1.0},
        {100,  0.62, 1.70, 0.120, 1.0},
        {50,   0.00, 1.19, 0.140, 1.6},
    };

    private Alley() {}

    /**
     * One roll, for the client to animate.
     *
     * @param ticks  world points, one per game tick
     * @param score  points scored
     * @param sunkAt index of the last tick before the ball sinks (-1 = never)
     * @param back   whether the ball rolled back to the player
     * @param u      where across the board it settled
     * @param w      where up the board it settled
     */
    public record Roll(List<double[]> ticks, int score, int sunkAt, boolean back, double u, double w) {}

    /** The meter, 0..1: it climbs for a full period, falls for the next, and so on. */
    public static double strength(double seconds) {
        // A triangle wave. At 1.25 s, pass 1.25 has an odd whole part, so the meter reads 0.75 on
        // its way down. Negative times read as 0.
        double pass = Math.max(0, seconds) / SET_SECONDS;
        double into = pass - Math.floor(pass);
        return (long) Math.floor(pass) % 2 == 0 ? into : 1.0 - into;
    }

    public static double speed(double strength) {
        // Strength is clamped to 0..1, so 0.5 gives 3.2 + 6.3 × 0.5 = 6.35 m/s.
        return SLOWEST + (FASTEST - SLOWEST) * Math.max(0, Math.min(1, strength));
    }

    /** The lane's height at a point <code>z</code> down it. */
    public static double laneY(double z) {
        // tan 6° ≈ 0.105, so at HUMP_Z the lane stands about 0.45 + 0.389 = 0.839 high.
        return LANE_Y + z * Math.tan(Math.toRadians(INCLINE));
    }

    /** A world point on the board: u across it, w up its slope from the foot, and lift off its face. */
    public static double[] onBoard(double u, double w, double lift) {
        double st = Math.sin(Math.toRadians(TILT)), ct = Math.cos(Math.toRadians(TILT));
        // Rotates (w, lift) by TILT. A positive lift is off the face along its normal, and a
        // negative lift is into the board, as sink uses.
        return new double[] {MIDDLE_X + u, BOARD_Y + w * st + lift * ct, BOARD_Z + w * ct - lift * st};
    }

    /**
     * Returns the first ring in RINGS whose circle strictly contains the point, or 0 off all
     * rings. A point exactly on an edge falls to the next ring out.
     */
    public static int ring(double u, double w) {
        for (double[] r : RINGS) {
            if (Math.hypot(u - r[1], w - r[2]) < r[3]) return (int) r[0];
        }
        return 0;
    }

    /**
     * The score at each of <code>samples + 1</code> evenly spaced strengths,
     * -1 where the ball rolls back.
     */
    public static int[] scores(double yaw, int samples) {
        // Needs samples of at least 1. Strengths run from 0 to 1 inclusive.
        int[] out = new int[samples + 1];
        for (int i = 0; i <= samples; i++) {
            Roll r = roll(yaw, i / (double) samples);
            out[i] = r.back() ? -1 : r.score();
        }
        return out;
    }

    /**
     * Rolls one ball and says where it scored.
     *
     * @param yaw radians; 0 points straight down the lane
     */
    public static Roll roll(double yaw, double strength) {
        List<double[]> ticks = new ArrayList<>();

        // --- The lane: rolling uphill toward the hump, slowed by drag and the incline.
        int perTick = (int) Math.round(0.05 / STEP);
        int steps = 0;

        double v = speed(strength);
        double x = MIDDLE_X, z = HAND_Z;
        double vx = v * Math.sin(yaw), vz = v * Math.cos(yaw);
        double y = laneY(z);
        // About 14 × 0.105 ≈ 1.46 m/s² pulling the ball back down the lane.
        double climb = GRAVITY * Math.sin(Math.toRadians(INCLINE));
        // Limits for the ball's centre, off the rails: lo = 0.225 and hi = 1.775.
        double lo = RAIL + BALL_R, hi = 2 * MIDDLE_X - lo, speed;
        boolean back = false;
        ticks.add(new double[] {x, y + BALL_R, z});

        while (z < HUMP_Z) {
            speed = Math.hypot(vx, vz);
            // Drag is a constant-size slowing against the motion; the guard avoids dividing by a
            // zero speed.
            if (speed > 1e-9) {
                vx -= ROLL_DRAG * vx / speed * STEP;
                vz -= ROLL_DRAG * vz / speed * STEP;
            }
            vz -= climb * STEP;
            x += vx * STEP;
            z += vz * STEP;
            y = laneY(z);
            if (x < lo) { x = lo; vx = -vx * RAIL_KEEPS; }
            else if (x > hi) { x = hi; vx = -vx * RAIL_KEEPS; }
            // Stalled short of the hump: it rolls back to the player.
            if (vz <= 0) back = true;
            // Once set, back stays set. The ball keeps rolling until it is back at the hand or
            // time runs out.
            if (back && z <= HAND_Z) break;

            steps++;
            if (steps % perTick == 0) ticks.add(new double[] {x, y + BALL_R, z});
            if (steps * STEP > LONGEST) break;
        }
        if (back) {
            // The final point is clamped at z = 0 so it never lies behind the lane's start.
            ticks.add(new double[] {x, laneY(Math.max(z, 0)) + BALL_R, Math.max(z, 0)});
            return new Roll(ticks, 0, -1, true, 0, 0);
        }

        // --- The drop: thrown off the hump and through the air toward the board.
        y = laneY(HUMP_Z) + HUMP_RISE + BALL_R;
        // The ball reappears past the hump. Its forward speed splits by LAUNCH into rise and run,
        // each losing 5%, and sideways speed loses 5% too.
        z = HUMP_Z + HUMP_LEN;
        double launch = Math.toRadians(LAUNCH);
        double vy = vz * Math.sin(launch) * HUMP_KEEPS;
        vz = vz * Math.cos(launch) * HUMP_KEEPS;
        vx *= HUMP_KEEPS;

        double st = Math.sin(Math.toRadians(TILT)), ct = Math.cos(Math.toRadians(TILT));

        while (true) {
            vy -= GRAVITY * STEP;
            x += vx * STEP;
            y += vy * STEP;
            z += vz * STEP;
            if (x < lo) { x = lo; vx = -vx * WALL_KEEPS; }
            else if (x > hi) { x = hi; vx = -vx * WALL_KEEPS; }
            // Walls act only on a ball moving into them, so one already rebounding is not flipped
            // back.
            if (z + BALL_R > BACK_Z && vz > 0) { z = BACK_Z - BALL_R; vz = -vz * BACK_KEEPS; }
            if (y + BALL_R > CAGE_Y && vy > 0) { y = CAGE_Y - BALL_R; vy = -vy * CAGE_KEEPS; }

            // The ball's place in board space, to see whether it has landed.
            double along = (z - BOARD_Z) * ct + (y - BOARD_Y) * st;       // up the slope
            // The inverse of onBoard's rotation. Landing allows the centre 0.05 below the foot,
            // and w is then clamped to 0.
            double above = -(z - BOARD_Z) * st + (y - BOARD_Y) * ct;      // off the board
            if (above <= BALL_R && along >= -0.05) {
                double u = x - MIDDLE_X;
                double w = Math.max(0, along);
                double vu = vx * LAND_KEEPS;
                // Only the motion along the face survives the landing, reduced by LAND_KEEPS. The
                // speed into the board is dropped.
                double vw = (vz * ct + vy * st) * LAND_KEEPS;
                // inside holds the ring under the ball on the last step. Landing already inside
                // the rings skips the lip check.
                int inside = ring(u, w);
                while (true) {
                    // If time runs out on the board, the ring under the ball pays, or 10 off the
                    // rings.
                    if (steps * STEP > LONGEST) return sink(ticks, inside == 0 ? 10 : inside, u, w);
                    speed = Math.hypot(vu, vw);
                    if (speed > 1e-9) {
                        vu -= BOARD_DRAG * vu / speed * STEP;
                        vw -= BOARD_DRAG * vw / speed * STEP;
                    }
                    // Up the face it runs out of steam and slides back down.
                    vw -= GRAVITY * st * STEP;
                    // The slope's pull is about 14 × sin 34° ≈ 7.83 m/s².
                    u += vu * STEP;
                    w += vw * STEP;

                    if (u < lo - MIDDLE_X) { u = lo - MIDDLE_X; vu = -vu * WALL_KEEPS; }
                    else if (u > hi - MIDDLE_X) { u = hi - MIDDLE_X; vu = -vu * WALL_KEEPS; }
                    if (w + BALL_R > BOARD_LEN && vw > 0) { w = BOARD_LEN - BALL_R; vw = -vw * BACK_KEEPS; }

                    steps++;
                    if (steps % perTick == 0) ticks.add(onBoard(u, w, BALL_R));

                    // A slow enough ball over a cup drops into it.
                    speed = Math.hypot(vu, vw);
                    for (double[] c : CUPS) {
                        // A ball sinks into a cup when it is within the cup's radius less half a
                        // ball, and slower than that cup allows. Cups are checked before rings, so
                        // a cup pays even inside a ring.
                        if (Math.hypot(u - c[1], w - c[2]) < c[3] - BALL_R / 2 && speed < c[4]) {
                            return sink(ticks, (int) c[0], u, w);
                        }
                    }

                    int now = ring(u, w);
                    if (inside == 0 && now != 0 && vw < 0) {
                        // Out of open board and downhill into the rings: the outer lip may bounce it off.
                        double[] bowl = RINGS[RINGS.length - 1];
                        // The outward normal of the outermost ring at the ball. A near-zero across
                        // part is nudged to ±0.001 toward the ball's side.
                        double nu = (u - bowl[1]) / bowl[3], nw = (w - bowl[2]) / bowl[3];
                        if (Math.abs(nu) < 0.001) nu = u >= 0 ? 0.001 : -0.001;
                        double norm = Math.hypot(nu, nw);
                        nu /= norm;
                        nw /= norm;
                        double into = vu * nu + vw * nw;
                        // A slow ball running into the lip is reflected with BOWL_KEEPS and set
                        // just outside it. inside stays 0, so it can meet the lip again.
                        if (speed < BOWL_HOP && into < 0) {
                            vu -= (1 + BOWL_KEEPS) * into * nu;
                            vw -= (1 + BOWL_KEEPS) * into * nw;
                            u = bowl[1] + nu * (bowl[3] + 0.001);
                            w = bowl[2] + nw * (bowl[3] + 0.001);
                            inside = 0;
                            continue;
                        }
                        // Getting past the lip keeps HOP_KEEPS of both speeds.
                        vu *= HOP_KEEPS;
                        vw *= HOP_KEEPS;
                    }

                    // In a ring, not climbing and slower than LIP_SPEED: the ball sinks and that
                    // ring pays.
                    if (now != 0 && vw <= 0 && speed < LIP_SPEED) {
                        return sink(ticks, now, u, w);
                    }
                    // Dropping out of a ring into a lower one slows it.
                    if (inside != 0 && (now == 0 || now < inside) && vw < 0) {
                        // Inner rings pay more, so now < inside means the ball has slipped
                        // outward.
                        vu *= HOP_KEEPS;
                        vw *= HOP_KEEPS;
                    }
                    inside = now;
                    if (w <= 0) {
                        // Slid off the foot of the board.
                        return sink(ticks, 10, u, 0);
                    }
                }
            }

            if (y < BOARD_Y - 0.30) return sink(ticks, 10, 0, 0);
            steps++;
            if (steps * STEP > LONGEST) return sink(ticks, 10, 0, 0);
            if (steps % perTick == 0) ticks.add(new double[] {x, y, z});
        }
    }

    /** Ends a roll with the ball sinking into the board where it stopped. */
    private static Roll sink(List<double[]> ticks, int score, double u, double w) {
        // sunkAt is the last point before sinking. SINK evenly spaced points then carry the ball
        // to 0.17 into the board.
        int at = ticks.size() - 1;
        double[] last = ticks.get(at);
        double[] into = onBoard(u, w, -0.17);
        for (int t = 1; t <= SINK; t++) {
            double k = t / (double) SINK;
            ticks.add(new double[] {
                last[0] + (into[0] - last[0]) * k,
                last[1] + (into[1] - last[1]) * k,
                last[2] + (into[2] - last[2]) * k
            });
        }
        return new Roll(ticks, score, at, false, u, w);
    }
}
