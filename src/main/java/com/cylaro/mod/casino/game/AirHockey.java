package com.cylaro.mod.casino.game;

/**
 * Air hockey: the table's numbers and the puck's physics, shared by client and server.
 */
public final class AirHockey {

    /** Half the table's width and half its length, in blocks. */
    public static final double HALF_WIDE = 0.86;
    public static final double HALF_LONG = 1.82;

    /**
     * Half the goal mouth's width: a puck whose centre is this close to the middle line crosses
     * the end line instead of bouncing off it.
     */
    public static final double GOAL = 0.27;

    /**
     * Puck and mallet radii; they touch when their centres are PUCK + MALLET = 0.195 apart.
     */
    public static final double PUCK = 0.075;

    public static final double MALLET = 0.12;
    /**
     * Top speeds, in blocks per unit of dt. The puck is capped once at the end of each step, and a
     * mallet is capped by reach.
     */
    public static final double PUCK_TOP = 6.0;
    public static final double MALLET_TOP = 22.0;

    /**
     * Share of the puck's speed kept off a rail, and how springy a mallet hit is (1 + STRIKE
     * scales the rebound).
     */
    public static final double RAIL = 0.88;

    public static final double STRIKE = 0.92;

    /**
     * Fraction of speed lost per unit of dt, applied a little every substep.
     */
    public static final double DRAG = 0.18;

    /**
     * Distance from the centre line the puck is served from, on the serving seat's side.
     */
    public static final double SERVE = 0.7;

    public static final int GOALS_TO_WIN = 7;

    public static final int GAMES_TO_WIN = 2;

    /**
     * Substeps per tick; more of them lets fast pucks and mallets collide less coarsely.
     */
    public static final int SUBSTEPS = 8;

    public static final int MOVE = 1;

    public static final int NEW = 2;

    // --- The game, on the server -------------------------------------------------------------

    public static final int WAITING = 0, COUNTING = 1, PLAYING = 2, SCORED = 3, WON = 4, GAME_WON = 5;

    public static final int COUNT_TICKS = 60;

    public static final int SCORED_TICKS = 40;

    public static final int GAME_TICKS = 80;

    public static final int HALF_TICKS = 140;

    public static final int ASK_TICKS = 200;

    public static final int DEAD_TICKS = 40;

    private AirHockey() {}

    /** The puck, where it is and how it is moving, and both mallets. */
    public static final class Rink {
        public double px, py;
        public double vx, vy;
        /** The near [0] and far [1] mallet. */
        public final double[] mx = {0, 0}, my = {-1.274, 1.274};

        /**
         * The puck starts at rest on the serving seat's own half: seat 0 at y = -0.7, seat 1 at y
         * = 0.7.
         */
        public void serve(int seat) {
            px = 0;
            py = seat == 0 ? -SERVE : SERVE;
            vy = 0;
            vx = 0;
        }
    }

    /** Keeps a mallet on its own half and inside the rails. */
    public static double[] keep(int seat, double x, double y) {
        // A margin of MALLET keeps x within ±0.74. Seat 0 keeps y in -1.70..-0.12
        // and seat 1 in 0.12..1.70, so neither mallet reaches the centre line.
        double cx = Math.max(-HALF_WIDE + MALLET, Math.min(HALF_WIDE - MALLET, x));
        double cy = seat == 0
                ? Math.max(-(HALF_LONG - MALLET), Math.min(-MALLET, y))
                : Math.max(MALLET, Math.min(HALF_LONG - MALLET, y));
        return new double[] {cx, cy};
    }

    /** Where a mallet can actually get to inside one tick. */
    public static double[] reach(double fromX, double fromY, double toX, double toY, double dt) {
        double dx = toX - fromX, dy = toY - fromY;
        double far = Math.hypot(dx, dy);
        double most = MALLET_TOP * dt;
        // A straight-line cap: with dt 0.05 a mallet moves at most 1.1 blocks toward its target.
        if (far <= most) return new double[] {toX, toY};
        return new double[] {fromX + dx / far * most, fromY + dy / far * most};
    }

    /**
     * One tick of the puck: drift, mallet hits, rail bounces and drag.
     *
     * <p>Pure: only the {@link Rink} it is given is touched.
     *
     * @return 0 if the puck went into the near goal, 1 if into the far one, or -1 if nothing went in
     */
    public static int step(Rink r, double[] fromX, double[] fromY, double dt) {
        // fromX/fromY hold each mallet's place at the start of the tick, and r.mx/r.my must
        // already hold its place at the end.
        double h = dt / SUBSTEPS;
        for (int s = 1; s <= SUBSTEPS; s++) {
            double k = s / (double) SUBSTEPS;
            r.px += r.vx * h;
            r.py += r.vy * h;
            // Each mallet is swept from where it began the tick to where it ends it,
            // so a fast swing cannot pass through the puck.
            for (int seat = 0; seat < 2; seat++) {
                double mx = fromX[seat] + (r.mx[seat] - fromX[seat]) * k;
                double my = fromY[seat] + (r.my[seat] - fromY[seat]) * k;
                // The mallet's velocity is taken over the whole tick, so every substep hits with
                // the same mallet speed.
                strike(r, mx, my, (r.mx[seat] - fromX[seat]) / dt, (r.my[seat] - fromY[seat]) / dt);
            }
            if (Math.abs(r.px) > HALF_WIDE - PUCK) {
                r.px = Math.copySign(HALF_WIDE - PUCK, r.px);
                r.vx = -r.vx * RAIL;
            }
            // Inside the goal mouth there is no end rail, and a goal counts only once the puck is
            // past the end line by its full radius.
            if (Math.abs(r.px) < GOAL) {
                if (Math.abs(r.py) > HALF_LONG + PUCK) return r.py < 0 ? 0 : 1;
            } else if (Math.abs(r.py) > HALF_LONG - PUCK) {
                r.py = Math.copySign(HALF_LONG - PUCK, r.py);
                r.vy = -r.vy * RAIL;
            }
            // Drag slows an untouched puck rather than letting it slide forever.
            double keep = Math.max(0, 1 - DRAG * h);
            // Clamped at 0 above, so a very large dt stops the puck rather than reversing it.
            r.vx *= keep;
            r.vy *= keep;
        }
        // The cap applies after all substeps, so the speed may run over PUCK_TOP partway through a
        // tick.
        double speed = Math.hypot(r.vx, r.vy);
        if (speed > PUCK_TOP) {
            r.vx *= PUCK_TOP / speed;
            r.vy *= PUCK_TOP / speed;
        }
        return -1;
    }

    private static void strike(Rink r, double mx, double my, double mvx, double mvy) {
        double dx = r.px - mx, dy = r.py - my;
        double d = Math.hypot(dx, dy);
        double touch = PUCK + MALLET;
        if (d >= touch) return;

        // If the centres coincide there is no direction between them, so the puck is pushed along
        // +y.
        double nx = d > 1e-9 ? dx / d : 0, ny = d > 1e-9 ? dy / d : 1;

        // Push the puck out to the mallet's edge so the next substep does not find it touching again.
        r.px = mx + nx * touch;
        r.py = my + ny * touch;
        double rvx = r.vx - mvx, rvy = r.vy - mvy;
        double along = rvx * nx + rvy * ny;
        // Only a puck closing on the mallet, measured in the mallet's frame, is struck. One
        // already separating keeps its velocity.
        if (along < 0) {
            r.vx -= (1 + STRIKE) * along * nx;
            r.vy -= (1 + STRIKE) * along * ny;
        }
    }

    // --- Over the wire: positions travel as thousandths -------------------------------------

    public static long pack(double x, double y) {
        // Positions go to Darts.pack as thousandths, so x = 0.5 is packed as 500. unpack divides it
        // back.
        return Darts.pack(x * 1_000.0, y * 1_000.0);
    }

    /** {x, y}, from {@link #pack}. */
    public static double[] unpack(long packed) {
        double[] mm = Darts.unpack(packed);
        return new double[] {mm[0] / 1_000.0, mm[1] / 1_000.0};
    }
}
