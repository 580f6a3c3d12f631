package com.cylaro.mod.casino.game;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

/**
 * The wall-hoops game — no Minecraft types, so every number and curve is readable and testable.
 * A throw is flown as physics against a rim and a backboard; the hoop slides side to side once
 * the game is under way.
 */
public final class Hoops {

    public static final int GAME_TICKS = 800;
    /** the hoop slides from this tick on. */
    public static final int MOVING_AFTER = 300;
    /** from this tick a make is worth three. */
    public static final int FIRE_FROM = 600;
    public static final int THROW_GAP = 6;
    public static final int FLIGHT = 16;
    public static final int COUNT_IN = 60;
    public static final int OVERTIME_TICKS = 200;
    public static final int PAIR_WAIT = 100;

    public static final int THROW = 1, START = 2, CHARGE = 3;

    /** seconds for the held strength to sweep once between 0 and 1. */
    public static final double SET_SECONDS = 1;

    // The cage, in blocks:
    /** where the throw leaves the hand. */
    public static final double HAND_Y = 1.35, HAND_Z = -0.25, HOOP_Y = 2.15, HOOP_Z = 2.3;
    /** the hoop rides X on a smooth sway around the middle. */
    public static final double SWING = 0.42, BOARD_Z = 2.62, MIDDLE_X = 1;

    /** the strength that carries a throw to the hoop. */
    public static final double TRUE = 0.6;
    /** how far a miss in strength carries the ball along. */
    public static final double CARRY = 1.3;
    public static final double CLEAN = 0.11, RIM = 0.2;

    public static final int SWISH = 0, RIM_IN = 1, RIM_OUT = 2, SHORT = 3, BANK = 4;

    // the ball, the rim and the backboard
    public static final double BALL_R = 0.12, HOOP_R = 0.23;
    public static final double TUBE = 0.018, BOARD_HALF = 0.62, BOARD_UP = 0.48, BOARD_DOWN = 0.34;
    public static final double GRAVITY = 14.0;
    /** speed the rim gives back on a bounce. */
    public static final double RIM_KEEPS = 0.55;
    /** speed the backboard gives back on a bounce. */
    public static final double BOARD_KEEPS = 0.62;
    /** the simulation step, in seconds. */
    public static final double STEP = 1.0 / 240;
    /** launch speed at no strength and at full strength. */
    public static final double SLOWEST = 4.5, FASTEST = 10.0;
    /** launch angle added to the aim, in degrees. */
    public static final double ARC = 34.0;
    /** the longest flight, in seconds. */
    public static final double LONGEST = 3;
    /** points the rim is sampled at for contact. */
    public static final int RIM_POINTS = 32;

    private Hoops() {}

    /** points for a make at this tick: three from {@link #FIRE_FROM} on, else two. */
    public static int worth(long tick) {
        return tick >= FIRE_FROM ? 3 : 2;
    }

    /**
     * the hoop's X at this tick: in the middle until {@link #MOVING_AFTER}, then swaying side to
     * side.
     */
    public static double hoopX(long t) {
        if (t < MOVING_AFTER) return MIDDLE_X;
        // t is in ticks and /20 makes seconds; at 1.7 rad/s one full sway takes about 74 ticks,
        // starting from the middle since sin(0) is 0.
        return MIDDLE_X + SWING * Math.sin((t - MOVING_AFTER) / 20.0 * 1.7);
    }

    /**
     * where one throw ends, by odds: the aim's miss across the hoop and the strength's miss
     * along it, each with a little noise.
     */
    public static int ends(double aimX, double strength, double hoopX, RandomGenerator r) {
        // x is the aim's miss across the hoop; along is the strength's miss scaled by CARRY,
        // negative when short.
        double x = aimX - hoopX + r.nextGaussian() * 0.05;
        double along = (strength - TRUE) * CARRY + r.nextGaussian() * 0.04;

        // Without noise, strength below about 0.446 falls short and above about 0.754 overshoots:
        // 0.2 / 1.3 is about 0.154 either side of TRUE.
        if (along < -RIM) return SHORT;
        // Only a shortfall adds to the distance from the rim's centre; a long throw does not.
        double shortfall = Math.max(0, -along);
        double rim = Math.hypot(x, shortfall);
        if (along > RIM) return Math.abs(x) < 0.18000000000000002 && r.nextDouble() < 0.45
                ? BANK : RIM_OUT;
        if (rim < CLEAN && Math.abs(along) < CLEAN) return SWISH;
        // A near miss inside RIM drops half the time.
        if (Math.hypot(x, along) < RIM) return r.nextDouble() < 0.5 ? RIM_IN : RIM_OUT;
        return RIM_OUT;
    }

    public static boolean made(int end) {
        return end == SWISH || end == RIM_IN || end == BANK;
    }

    /**
     * One flown throw: the ball's position once per game tick, how it ended, and the index of
     * the point where it dropped through the hoop (-1 when it did not).
     */
    public record Flight(List<double[]> ticks, int end, int throughAt) {}

    /** the held strength after this many seconds: rises 0→1, falls back 1→0, and again. */
    public static double strength(double seconds) {
        double pass = Math.max(0, seconds) / SET_SECONDS;
        double into = pass - Math.floor(pass);
        // Even passes rise and odd passes fall. Example: 1.3 s is pass 1.3, an odd one, so
        // strength 0.7.
        return (long) Math.floor(pass) % 2 == 0 ? into : 1 - into;
    }

    /**
     * the strengths that make it at this aim, sampled from 0 to 1: {lowest, highest}, or null
     * when none does.
     */
    public static double[] band(double hoopX, double yaw, double pitchUp, int samples) {
        double low = -1, high = -1;
        for (int i = 0; i <= samples; i++) {
            // samples + 1 strengths from 0 to 1 inclusive; misses between low and high are not
            // reported.
            double s = (double) i / samples;
            if (made(fly(hoopX, yaw, pitchUp, s).end())) {
                if (low < 0) low = s;
                high = s;
            }
        }
        return low < 0 ? null : new double[]{low, high};
    }

    /** launch speed for a strength, clamped to 0..1. */
    public static double speed(double strength) {
        double s = Math.max(0, Math.min(1, strength));
        // Example: strength 0.5 launches at 7.25 blocks per second.
        return SLOWEST + (FASTEST - SLOWEST) * s;
    }

    public static Flight fly(double hoopX, double yaw, double pitchUp, double strength) {
        double v = speed(strength);
        double elev = Math.toRadians(pitchUp + ARC);
        double x = MIDDLE_X, y = HAND_Y, z = HAND_Z;
        // yaw is in radians, 0 throwing straight along +Z; pitchUp is in degrees with ARC added.
        double vx = v * Math.cos(elev) * Math.sin(yaw);
        double vy = v * Math.sin(elev);
        double vz = v * Math.cos(elev) * Math.cos(yaw);
        boolean rimSeen = false, boardSeen = false, reached = false;
        List<double[]> out = new ArrayList<>();
        out.add(new double[]{x, y, z});
        int steps = 720; // LONGEST seconds of STEP
        int every = (int) Math.round(0.05 / STEP); // one recorded point per game tick
        for (int i = 1; i <= steps; i++) {
            double py = y;
            vy -= GRAVITY * STEP;
            x += vx * STEP; y += vy * STEP; z += vz * STEP;
            // Passing this depth marks a throw that got to the hoop, which decides RIM_OUT over
            // SHORT at the end.
            if (z >= 2.07) reached = true;

            // the backboard: bounces the ball back when it hits inside the board's edges
            if (z + BALL_R > BOARD_Z && vz > 0 && Math.abs(x - MIDDLE_X) < BOARD_HALF
                    && y > HOOP_Y - BOARD_DOWN && y < HOOP_Y + BOARD_UP) {
                // The ball is set back on the board's face so the next step does not catch it
                // again.
                z = BOARD_Z - BALL_R;
                vz = -vz * BOARD_KEEPS;
                boardSeen = true;
            }

            // the rim: a ring of points the ball is pushed out of and bounces off
            for (int k = 0; k < RIM_POINTS; k++) {
                double a = 2 * Math.PI * k / RIM_POINTS;
                double tx = hoopX + Math.sin(a) * HOOP_R;
                double tz = HOOP_Z + Math.cos(a) * HOOP_R;
                double ddx = x - tx, dyr = y - HOOP_Y, dzr = z - tz;
                double dc = Math.sqrt(ddx * ddx + dyr * dyr + dzr * dzr);
                // Skipping a zero distance avoids dividing by it below.
                if (dc >= BALL_R + TUBE || dc < 1e-9) continue;
                double ux = ddx / dc, uy = dyr / dc, uz = dzr / dc;
                double vIn = vx * ux + vy * uy + vz * uz;
                // The ball is pushed out to exact touching distance along the contact direction.
                x = tx + ux * (BALL_R + TUBE);
                y = HOOP_Y + uy * (BALL_R + TUBE);
                z = tz + uz * (BALL_R + TUBE);
                // Only an approaching velocity is reflected, its normal part scaled by RIM_KEEPS;
                // a ball already moving away keeps its speed.
                if (vIn < 0) {
                    vx -= (1 + RIM_KEEPS) * vIn * ux;
                    vy -= (1 + RIM_KEEPS) * vIn * uy;
                    vz -= (1 + RIM_KEEPS) * vIn * uz;
                }
                rimSeen = true;
            }
            // a make: the ball drops through the rim's plane close to the hoop's centre
            if (py >= HOOP_Y && y < HOOP_Y) {
                if (Math.hypot(x - hoopX, z - HOOP_Z) < 0.164)
                    { out.add(new double[]{x, y, z}); int at = out.size() - 1;
                      // Ten more points trail straight down 0.12 apart for the drop; throughAt
                      // indexes the crossing point.
                      for (int f = 1; f <= 10; f++) out.add(new double[]{x, y - f * 0.12, z});
                      // A backboard touch outranks a rim touch, which outranks a swish.
                      return new Flight(out, boardSeen ? BANK : rimSeen ? RIM_IN : SWISH, at); }
            }
            if (i % every == 0) out.add(new double[]{x, y, z});
            // The flight stops near the floor, before the 720 steps when the ball falls early.
            if (y < 0.3) break;
        }
        return new Flight(out, reached ? RIM_OUT : SHORT, -1);
    }
}
