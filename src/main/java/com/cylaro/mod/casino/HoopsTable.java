package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Hoops;
import com.cylaro.mod.casino.net.HoopsState;
import com.cylaro.mod.casino.net.TrophyState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Arcade hoops at a station. {@code START} joins the line: a machine in the same level already waiting pairs
 * up head to head and both start at once, else the game starts alone after {@link Hoops#PAIR_WAIT}. The count-in,
 * then {@link Hoops#GAME_TICKS} of throwing, a tied pair going on into overtime. {@code CHARGE} takes up a ball;
 * {@code THROW} takes yaw and pitch as float bits in the high and low half of {@code a}, the strength as
 * {@link Double#doubleToLongBits} in {@code b}. A make counts when the ball has flown ({@link Hoops#FLIGHT}).
 */
final class HoopsTable implements CasinoServer.Game {
    static final String GAME = "arcade_hoops";
    private final CasinoServer.Table table;
    private long startedAt;
    private int score, charging = -1, versusScore, winnerScore;
    private List<HoopsState.Shot> shots = new ArrayList<>();
    private String versus = "", winner = "";
    private boolean overtime, round;
    private List<String> line = List.of();
    private List<HoopsState.Standing> standings = List.of();

    HoopsTable(CasinoServer.Table table) {
        this.table = table;
    }

    @Override public boolean free(int seat) { return true; }
    @Override public boolean standing() { return true; }
    @Override public void refund() { }

    @Override
    public void sit(int seat) {
        score = versusScore = winnerScore = 0;
        shots = new ArrayList<>();
        versus = winner = "";
        overtime = false;
        standings = List.of();
    }

    @Override
    public void leave(int seat) {
        round = false;
        charging = -1;
    }

    private long now() {
        return table.level.getGameTime();
    }

    /** Ticks into the game: negative while waiting and counting in. */
    private long into(long tick) {
        return tick - startedAt - Hoops.COUNT_IN;
    }

    private boolean playing() {
        long t = into(now());
        return round && t >= 0 && t < Hoops.GAME_TICKS + (overtime ? Hoops.OVERTIME_TICKS : 0);
    }

    /** The makes that have dropped by now, each worth what it was when thrown. */
    private int landed(long now) {
        return shots.stream().filter(s -> s.at() + Hoops.FLIGHT <= now && Hoops.made(s.end()))
                .mapToInt(s -> Hoops.worth(into(s.at()))).sum();
    }

    private Stream<HoopsTable> others() {
        return table.casino.tables.values().stream().filter(t -> t != table && t.level == table.level
                && t.game instanceof HoopsTable && t.at[0] != null).map(t -> (HoopsTable) t.game);
    }

    private boolean waiting() {
        return round && now() < startedAt && versus.isEmpty();
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        long now = now();
        if (action == Hoops.START) {
            if (round) return false;
            sit(seat);
            round = true;
            startedAt = now + Hoops.PAIR_WAIT;
            HoopsTable other = others().filter(HoopsTable::waiting).findFirst().orElse(null);
            if (other != null) {
                startedAt = other.startedAt = now;
                versus = other.table.name(0);
                other.versus = table.name(0);
                other.table.showAll();
            }
            return true;
        }
        if (!playing()) return false;
        if (action == Hoops.CHARGE) {
            charging = shots.size();
            return true;
        }
        // The ball has to be taken up first, and not on the heels of the last.
        if (action != Hoops.THROW || charging < 0
                || !shots.isEmpty() && now - shots.get(shots.size() - 1).at() < Hoops.THROW_GAP) return false;
        float yaw = Float.intBitsToFloat((int) (a >>> 32)), pitch = Float.intBitsToFloat((int) a);
        float strength = (float) Math.max(0, Math.min(1, PoolTable.real(b))), x = (float) Hoops.hoopX(into(now));
        shots.add(new HoopsState.Shot(now, yaw, pitch, strength, x, Hoops.fly(x, yaw, pitch, strength).end()));
        charging = -1;
        return true;
    }

    @Override
    public boolean tick() {
        long now = now();
        List<String> waiting = Stream.concat(Stream.of(this), others()).filter(HoopsTable::waiting).limit(32)
                .map(h -> h.table.name(0)).toList();
        boolean changed = !waiting.equals(line);
        line = waiting;
        if (!round) return changed;
        HoopsTable partner = versus.isEmpty() ? null : others()
                .filter(h -> h.table.name(0).equals(versus) && h.versus.equals(table.name(0))).findFirst().orElse(null);
        int mine = landed(now), theirs = partner == null ? versusScore : partner.landed(now);
        changed |= mine != score || theirs != versusScore;
        score = mine;
        versusScore = theirs;
        if (into(now) < Hoops.GAME_TICKS + (overtime ? Hoops.OVERTIME_TICKS : 0) + Hoops.FLIGHT) return changed;
        if (!versus.isEmpty() && !overtime && score == versusScore) {
            overtime = true;
            return true;
        }
        round = false;
        charging = -1;
        List<HoopsState.Standing> out = new ArrayList<>(List.of(new HoopsState.Standing(table.name(0), score)));
        if (!versus.isEmpty()) out.add(new HoopsState.Standing(versus, versusScore));
        out.sort(Comparator.comparingInt(HoopsState.Standing::score).reversed());
        standings = List.copyOf(out);
        // A pair still level after overtime has no winner.
        winner = out.size() > 1 && score == versusScore ? "" : out.get(0).name();
        winnerScore = out.get(0).score();
        Bests.of(table.level.getServer()).put(GAME, score, table.name(0));
        return true;
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        TrophyState.Board best = Bests.of(table.level.getServer()).board(GAME);
        new HoopsState(table.at[0] == null ? null : table.at[0].getUUID(), table.at[0] == null ? "" : table.name(0),
                startedAt, score, best.best(), best.name(), List.copyOf(shots), charging, versus, versusScore, overtime,
                line, round, standings, winner, winnerScore).write(out);
    }
}
