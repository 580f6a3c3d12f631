package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Alley;
import com.cylaro.mod.casino.net.AlleyState;
import com.cylaro.mod.casino.net.TrophyState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * The alley roller at a station: {@code START} gives {@link Alley#BALLS} balls once the count-in is over;
 * {@code CHARGE} takes up the next ball, {@code ROLL} rolls it, yaw and strength as {@link Double#doubleToLongBits}
 * in {@code a} and {@code b}. A ball scores when it sinks; one that rolls back comes back to the hand. The rivals
 * are the lanes within {@link Alley#BESIDE}.
 */
final class AlleyTable implements CasinoServer.Game {
    static final String GAME = "alley_roller";
    private static final int MOST = 16;
    private final CasinoServer.Table table;
    private long startedAt;
    private int score, balls, charging = -1, winnerScore;
    /** When each ball rolled sinks and what it scores, worked out as it is rolled; when the last roll is at rest. */
    private final long[] sinksAt = new long[Alley.BALLS];
    private final int[] points = new int[Alley.BALLS];
    private long still;
    private boolean over = true;
    private List<AlleyState.Rolled> rolls = new ArrayList<>();
    private List<AlleyState.Rival> rivals = List.of();
    private String winner = "";

    AlleyTable(CasinoServer.Table table) {
        this.table = table;
    }

    @Override public boolean free(int seat) { return true; }
    @Override public boolean standing() { return true; }
    @Override public void refund() { }

    @Override
    public void sit(int seat) {
        score = balls = winnerScore = 0;
        still = 0;
        rolls = new ArrayList<>();
        winner = "";
    }

    @Override
    public void leave(int seat) {
        over = true;
        charging = -1;
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        long now = table.level.getGameTime();
        if (action == Alley.START) {
            if (!over) return false;
            sit(seat);
            startedAt = now;
            over = false;
            return true;
        }
        if (over || balls >= Alley.BALLS) return false;
        if (action == Alley.CHARGE) {
            charging = balls;
            return true;
        }
        // The ball has to be taken up first, after the count-in, and not on the heels of the last.
        if (action != Alley.ROLL || charging < 0 || now < startedAt + Alley.COUNT_IN
                || !rolls.isEmpty() && now - rolls.get(rolls.size() - 1).at() < Alley.ROLL_GAP) return false;
        float yaw = (float) PoolTable.real(a), strength = (float) Math.max(0, Math.min(1, PoolTable.real(b)));
        Alley.Roll roll = Alley.roll(yaw, strength);
        // A rolled-back ball is long home by now: the oldest makes room in the message.
        if (rolls.size() == MOST) rolls.remove(rolls.stream().filter(r -> r.score() < 0).findFirst().orElse(rolls.get(0)));
        rolls.add(new AlleyState.Rolled(now, yaw, strength, roll.back() ? -1 : roll.score()));
        long done = now + roll.ticks().size();
        still = Math.max(still, done);
        if (!roll.back()) {
            sinksAt[balls] = done;
            points[balls++] = roll.score();
        }
        charging = -1;
        return true;
    }

    @Override
    public boolean tick() {
        List<AlleyState.Rival> near = table.casino.tables.values().stream()
                .filter(t -> t != table && t.level == table.level && t.game instanceof AlleyTable && t.at[0] != null
                        && t.core.distToCenterSqr(Vec3.atCenterOf(table.core)) <= Alley.BESIDE * Alley.BESIDE)
                .limit(MOST).map(t -> new AlleyState.Rival(t.name(0), ((AlleyTable) t.game).score, ((AlleyTable) t.game).balls))
                .toList();
        boolean changed = !near.equals(rivals);
        rivals = near;
        if (over) return changed;
        long now = table.level.getGameTime();
        int sunk = 0;
        for (int i = 0; i < balls; i++) if (now >= sinksAt[i]) sunk += points[i];
        changed |= sunk != score;
        score = sunk;
        if (balls < Alley.BALLS || now < still) return changed;
        over = true;
        Bests.of(table.level.getServer()).put(GAME, score, table.name(0));
        winner = table.name(0);
        winnerScore = score;
        for (AlleyState.Rival r : rivals) {
            if (r.score() > winnerScore) {
                winner = r.name();
                winnerScore = r.score();
            }
        }
        return true;
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        TrophyState.Board best = Bests.of(table.level.getServer()).board(GAME);
        new AlleyState(table.at[0] == null ? null : table.at[0].getUUID(), table.at[0] == null ? "" : table.name(0),
                startedAt, score, balls, over, best.best(), best.name(), List.copyOf(rolls), charging, rivals, winner,
                winnerScore).write(out);
    }
}
