/*
 * Puts the Roulette engine at a station: seating, actions and ticks go straight to it. On top of
 * that, this class counts the ticks spent in the current phase and returns stakes when the table
 * goes before payout. It also builds each viewer's state, which carries their seat index and
 * balance.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Roulette;
import com.cylaro.mod.casino.net.RouletteState;

import net.minecraft.network.FriendlyByteBuf;

/** Roulette at a station: PLACE takes the spot in {@code a} and the chip in {@code b}. */
final class RouletteTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private final Roulette game;
    /** Ticks since the phase began. */
    private int age, phase;

    RouletteTable(CasinoServer.Table table) {
        this.table = table;
        game = new Roulette(table, table.casino.random, table.at.length, table.least(), table.most());
    }

    @Override public boolean free(int seat) { return !game.seats[seat].taken; }
    @Override public void sit(int seat) { game.sit(seat); }
    @Override public void leave(int seat) { game.leave(seat); }
    @Override public boolean act(int seat, int action, long a, long b) { return game.act(seat, action, a, b); }

    @Override
    public boolean tick() {
        boolean changed = game.tick();
        // phase still holds the last tick's value here, so age drops to 0 on the tick the phase
        // changes.
        age = game.phase() == phase ? age + 1 : 0;
        phase = game.phase();
        return changed;
    }

    /**
     * Each seat's staked chips are paid back to that seat only while the phase is before PAYING.
     */
    @Override
    public void refund() {
        // Once paying, the spin is settled and the chips left on the felt were played.
        if (game.phase() < Roulette.PAYING)
            for (int i = 0; i < game.seats.length; i++) if (game.seats[i].staked() > 0) table.pay(i, game.seats[i].staked());
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        RouletteState.Seat[] seats = new RouletteState.Seat[game.seats.length];
        for (int i = 0; i < seats.length; i++) {
            Roulette.Seat s = game.seats[i];
            // An empty seat gets an empty name. The bets are split into two parallel arrays of
            // spots and chips, and the last flag is true only when the seat has no bets now but
            // still holds last round's.
            seats[i] = new RouletteState.Seat(s.taken ? table.name(i) : "",
                    s.bets.keySet().stream().mapToInt(Integer::intValue).toArray(),
                    s.bets.values().stream().mapToLong(Long::longValue).toArray(), s.won, s.ready,
                    s.bets.isEmpty() && !s.last.isEmpty());
        }
        new RouletteState(game.phase(), game.clock(), age, game.round(), game.result(),
                game.past().stream().mapToInt(Integer::intValue).toArray(), seats, you, balance, game.least(),
                game.most(), table.steps()).write(out);
    }
}
