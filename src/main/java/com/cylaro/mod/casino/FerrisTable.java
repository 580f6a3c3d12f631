package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Ferris;
import com.cylaro.mod.casino.net.FerrisState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Ferris wheel. A station seat is a place in the queue at the platform: its rider boards the car
 * standing at the platform (in the car seat of the same number when free), rides, and on leaving stays
 * aboard until the car is back at the platform, then steps off. The wheel rests at the platform while
 * nobody rides, brakes to let a rider on or off, and turns on after {@link #DWELL} ticks.
 * SWITCH_SEAT moves a rider to seat {@code a} of the same car.
 */
final class FerrisTable implements CasinoServer.Game {
    /** Ticks the wheel stands at the platform before it turns on; how far off the wheel is watched. */
    static final int DWELL = 60, WATCHED = 64;
    private final CasinoServer.Table table;
    private final ServerPlayer[] rider;
    /** Each station seat's chair, car * SEATS + seat; -1 while waiting at the platform. */
    private final int[] chair;
    private final boolean[] leaving;
    private Set<UUID> watching = new HashSet<>();
    private Ferris.Motion motion;
    private int stood;

    FerrisTable(CasinoServer.Table table) {
        this.table = table;
        rider = new ServerPlayer[table.at.length];
        chair = new int[rider.length];
        leaving = new boolean[rider.length];
        motion = new Ferris.Motion(table.level.getGameTime(), Ferris.nextAligned(0), 0, 0, 0);
    }

    private double rim(long t) {
        return motion.angle(t);
    }

    private boolean taken(int c) {
        for (int i = 0; i < chair.length; i++) if (rider[i] != null && chair[i] == c) return true;
        return false;
    }

    /** The car at the platform while the wheel rests there, else -1. */
    private int platformCar(long t) {
        double rim = rim(t);
        int car = Ferris.carAt(rim, Ferris.PLATFORMS[0]);
        return motion.resting(t) && Ferris.platformOf(rim, car) == 0 ? car : -1;
    }

    @Override public boolean free(int seat) { return rider[seat] == null; }

    @Override
    public void sit(int seat) {
        rider[seat] = table.at[seat];
        chair[seat] = -1;
        leaving[seat] = false;
    }

    @Override
    public void leave(int seat) {
        leaving[seat] = true;
        board(table.level.getGameTime());
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        int c = chair[seat];
        if (action != Ferris.SWITCH_SEAT || c < 0 || a < 0 || a >= Ferris.SEATS) return false;
        int to = c - c % Ferris.SEATS + (int) a;
        if (to != c && taken(to)) return false;
        chair[seat] = to;
        return true;
    }

    /** At rest: riders leaving from the platform car step off, riders waiting board it. True when anyone moved. */
    private boolean board(long t) {
        int car = platformCar(t);
        boolean moved = false;
        for (int i = 0; i < rider.length; i++) {
            if (rider[i] == null || !leaving[i] || chair[i] >= 0 && chair[i] / Ferris.SEATS != car) continue;
            if (chair[i] >= 0) {
                double[] w = point(Ferris.stepOff(Ferris.platformOf(rim(t), car)));
                rider[i].teleportTo(w[0], w[1], w[2]);
            }
            rider[i] = null;
            moved = true;
        }
        for (int i = 0; i < rider.length && car >= 0; i++)
            for (int k = 0; rider[i] != null && chair[i] < 0 && k < Ferris.SEATS; k++) {
                int c = car * Ferris.SEATS + (i + k) % Ferris.SEATS;
                if (!taken(c)) {
                    chair[i] = c;
                    moved = true;
                }
            }
        if (moved) stood = 0;
        return moved;
    }

    /** A point of the wheel's geometry (from its pivot, z along the axle) in the world. */
    private double[] point(double[] p) {
        double[] pivot = table.kind.anchor("pivot");
        return table.place.point(pivot[0] + p[0], pivot[1] + p[1], pivot[2] + p[2]);
    }

    @Override
    public boolean tick() {
        long t = table.level.getGameTime();
        double rim = rim(t);
        boolean changed = false, aboard = false, waiting = false;
        for (int i = 0; i < rider.length; i++) {
            aboard |= rider[i] != null && chair[i] >= 0;
            waiting |= rider[i] != null && chair[i] < 0;
        }
        if (motion.resting(t)) {
            changed = board(t);
            if (!changed && aboard && !waiting && ++stood >= DWELL) {
                motion = Ferris.Motion.starting(t, rim);
                stood = 0;
                changed = true;
            }
        } else if (motion.end() > 0 && motion.acceleration(t) == 0) {
            // Cruising, on the tick a stop is just a braking distance ahead: brake for it when someone
            // waits, when nobody rides, or when the car coming to it carries a rider who is leaving.
            double stop = Ferris.nextAligned(rim + Ferris.BRAKE_TURN);
            int car = Ferris.carAt(stop, Ferris.PLATFORMS[0]);
            boolean off = false;
            for (int i = 0; i < rider.length; i++) off |= rider[i] != null && leaving[i] && chair[i] >= 0 && chair[i] / Ferris.SEATS == car;
            if (stop - rim < Ferris.BRAKE_TURN + Ferris.CRUISE && (waiting || !aboard || off)) {
                motion = Ferris.Motion.braking(t, rim, motion.speed(t), stop);
                changed = true;
            }
        }
        // Riders go round in their seats.
        for (int i = 0; i < rider.length; i++) {
            if (rider[i] == null || chair[i] < 0) continue;
            int s = chair[i] % Ferris.SEATS;
            double[] at = Ferris.seat(s), w = point(Ferris.inCar(rim(t), chair[i] / Ferris.SEATS, 0, at[0], at[1], at[2]));
            rider[i].setPos(w[0], w[1], w[2]);
            rider[i].setYRot(table.place.yaw(Ferris.seatYaw(s)));
        }
        // The wheel is watched by everyone near, seated or not.
        Set<UUID> near = new HashSet<>();
        double[] hub = point(new double[3]);
        for (ServerPlayer p : table.level.getServer().getPlayerList().getPlayers())
            if (p.level() == table.level && p.distanceToSqr(hub[0], hub[1], hub[2]) <= WATCHED * WATCHED) {
                near.add(p.getUUID());
                if ((changed || !watching.contains(p.getUUID())) && table.seatOf(p) < 0) table.show(p, -1);
            }
        watching = near;
        return changed;
    }

    /** Riders are let off at the platform. */
    @Override
    public void refund() {
        double[] w = point(Ferris.stepOff(0));
        for (ServerPlayer p : rider) if (p != null) p.teleportTo(w[0], w[1], w[2]);
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        int[] chairs = new int[Ferris.CARS * Ferris.SEATS];
        Arrays.fill(chairs, -1);
        for (int i = 0; i < rider.length; i++) if (rider[i] != null && chair[i] >= 0) chairs[chair[i]] = rider[i].getId();
        new FerrisState(motion, chairs).write(out);
    }
}
