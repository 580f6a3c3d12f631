package com.cylaro.mod.casino.game;

/**
 * The geometry of the ferris wheel in one place: where each car sits, where each passenger sits in
 * it, where the platform is, and when a car is level with it.
 *
 * <p>Everything here is a pure function of the turn angle.
 */
public final class Ferris {

    private Ferris() {
    }

    /** Cars on the rim. */
    public static final int CARS = 12;

    /** Seats in each car. */
    public static final int SEATS = 4;

    /** Rim radius and frame measurements. */
    public static final double RADIUS = 22.0;
    public static final double RIM_Z = 2.0;
    public static final double LEG_Z = 3.5;
    public static final double FOOT_X = 10.5;
    public static final double FOOT_Y = -34.5;

    /** Distance from a car's hanger pivot down to the origin of the car's own frame. */
    public static final double PIVOT_TO_FLOOR = 3.25;

    /** Cab footprint in the car's own x/z: z is along the axle. */
    public static final double CAR_X = 1.35;
    public static final double CAR_Z = 1.45;

    /** Seat height in the car's own frame. */
    public static final double SEAT_UP = 0.5;

    /** Sideways offset of seats 0 and 1. */
    public static final double SEAT_X = 0.6;

    /** Offset along the axle: seats 0 and 1 on the positive side, 2 and 3 on the negative. */
    public static final double SEAT_Z = 0.85;

    /** Sideways offset of seats 2 and 3. */
    public static final double DOOR_SEAT_X = 0.92;

    /** Half of the opening between the door jambs. */
    public static final double DOOR_HALF = 0.42;

    /** Ticks for one full turn at cruising speed. */
    public static final int TURN_TICKS = 2400;

    /** Constant angular speed between stops, in radians per tick: one turn in {@link #TURN_TICKS}. */
    public static final double CRUISE = 0.002617993877991494;

    /** Ticks spent speeding up out of a stop. */
    public static final int RAMP = 60;

    /** Ticks spent braking into a stop, and the angle covered braking from cruising speed in that time. */
    public static final int BRAKE = 80;
    /**
     * Equals CRUISE × BRAKE / 2, about 0.1047 rad, because even deceleration covers half the
     * cruising distance.
     */
    public static final double BRAKE_TURN = 0.10471975511965977;

    /** The angular step between neighbouring cars, in radians: a twelfth of a turn. */
    public static final double SPACING = 0.5235987755982988;

    /** Rim angles of the boarding platforms: one, at the bottom. */
    public static final double[] PLATFORMS = {Math.toRadians(-90.0)};

    /** How far along the axle, on the negative side, a rider is put when stepping off. */
    public static final double STEP_OFF = 2.5999999999999996;

    public static final int SWITCH_SEAT = 1;

    /**
     * A motion profile from tick {@code t0}: constant acceleration for {@code accFor} ticks, then
     * constant speed.
     */
    public record Motion(long t0, double a0, double v0, double acc, double accFor) {

        /** Turn at constant cruising speed. */
        public static Motion cruising(long t, double a) {
            return new Motion(t, a, CRUISE, 0, 0);
        }

        /** Speed up from rest to cruising speed over {@link #RAMP} ticks. */
        public static Motion starting(long t, double a) {
            // The rate is CRUISE / RAMP, so speed reaches CRUISE exactly as the ramp ends, after
            // turning CRUISE × 60 / 2 ≈ 0.0785 rad.
            return new Motion(t, a, 0, 4.3633231299858234e-05, RAMP);
        }

        /** Slow down evenly from {@code speed} to rest at exactly {@code to}. */
        public static Motion braking(long t, double a, double speed, double to) {
            var sweep = to - a;
            // With no speed, or nothing left to cover, the motion snaps to the stop angle at rest.
            if (speed <= 0 || sweep <= 1e-9) {
                return new Motion(t, to, 0, 0, 0);
            }
            // Under even deceleration the time to stop is twice the sweep over the speed; from
            // CRUISE over BRAKE_TURN that is 80 ticks, BRAKE.
            var stopsIn = 2 * sweep / speed;
            return new Motion(t, a, speed, -speed / stopsIn, stopsIn);
        }

        public double angle(double t) {
            // Times before t0 are clamped, so the angle holds at a0 until the motion starts.
            var u = Math.max(0, t - t0);
            return u <= accFor ? a0 + v0 * u + acc * u * u / 2
                    : a0 + v0 * accFor + acc * accFor * accFor / 2 + end() * (u - accFor);
        }

        public double speed(double t) {
            var u = Math.max(0, t - t0);
            return u <= accFor ? v0 + acc * u : end();
        }

        public double acceleration(double t) {
            // This is not clamped like angle and speed, so outside the acceleration phase,
            // including before t0, it is 0.
            var u = t - t0;
            return 0 <= u && u <= accFor ? acc : 0;
        }

        /** The speed once the acceleration phase is over, with a near-zero remainder taken as rest. */
        public double end() {
            var v = v0 + acc * accFor;
            // Treating a tiny or slightly negative leftover as 0 keeps a braked wheel from
            // creeping past its stop.
            return v < 1e-12 ? 0 : v;
        }

        /** Stopped at a position and not yet turning away from it. */
        public boolean resting(double t) {
            return end() <= 0 && t >= t0 + accFor;
        }
    }

    /** Where each car sits on the rim, one spoke of {@link #SPACING} apart. */
    public static double carAngle(double rim, int car) {
        return rim + car * SPACING;
    }

    /** The car nearest {@code angle} at this rim angle. */
    public static int carAt(double rim, double angle) {
        // Rounds to the nearest spoke; floorMod keeps the index in 0..11 for negative angles.
        return Math.floorMod((int) Math.round((angle - rim) / SPACING), CARS);
    }

    /** Whether some car is level with the platform. */
    public static boolean aligned(double rim) {
        // IEEEremainder gives the signed distance to the nearest spoke, so a rim just short of or
        // just past alignment both count. Only the first platform is measured.
        var rem = Math.IEEEremainder(rim - PLATFORMS[0], SPACING);
        return Math.abs(rem) < 1e-6;
    }

    /** The first aligned rim angle at or after {@code rim}. */
    public static double nextAligned(double rim) {
        // The 1e-9 keeps a rim that is already aligned, up to rounding, from being pushed a whole
        // spoke on.
        return PLATFORMS[0] + Math.ceil((rim - PLATFORMS[0]) / SPACING - 1e-9) * SPACING;
    }

    /** The hanger pivot for {@code car} at this rim. */
    public static double[] pivot(double rim, int car) {
        var a = carAngle(rim, car);
        return new double[] {RADIUS * Math.cos(a), RADIUS * Math.sin(a), 0};
    }

    /** A point in a car's local frame, swung by {@code swing} about the car's pivot. */
    public static double[] inCar(double rim, int car, double swing, double x, double y, double z) {
        var p = pivot(rim, car);
        // With no swing, the car's origin hangs PIVOT_TO_FLOOR straight below the pivot, and z
        // passes through unchanged.
        var c = y - PIVOT_TO_FLOOR;
        var cos = Math.cos(swing);
        var sin = Math.sin(swing);
        return new double[] {p[0] + x * cos - c * sin, p[1] + x * sin + c * cos, z};
    }

    /** A seat's position in the car's own frame. */
    public static double[] seat(int seat) {
        // For example, seat 2 sits at (-0.92, 0.5, -0.85) and seat 3 at (0.92, 0.5, -0.85).
        var across = seat < 2 ? SEAT_X : DOOR_SEAT_X;
        return new double[] {seat % 2 == 0 ? -across : across, SEAT_UP, seat < 2 ? SEAT_Z : -SEAT_Z};
    }

    /** Seats 0 and 1 face seats 2 and 3 across the car. */
    public static float seatYaw(int seat) {
        return seat < 2 ? 180f : 0f;
    }

    /** The platform a car is stopped at, or -1 while it is coming round or between platforms. */
    public static int platformOf(double rim, int car) {
        if (!aligned(rim)) {
            return -1;
        }
        for (var i = 0; i < PLATFORMS.length; ++i) {
            if (carAt(rim, PLATFORMS[i]) == car) {
                return i;
            }
        }

        return -1;
    }

    /** Where a rider is put on stepping off at a platform. */
    public static double[] stepOff(int platform) {
        var a = PLATFORMS[platform];
        // This is floor level under a pivot at the platform angle; at the bottom platform y is -22
        // - 3.25 = -25.25.
        return new double[] {RADIUS * Math.cos(a), RADIUS * Math.sin(a) - PIVOT_TO_FLOOR, -STEP_OFF};
    }
}
