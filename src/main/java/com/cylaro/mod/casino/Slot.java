package com.cylaro.mod.casino;

import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.SlotState;

import java.util.stream.LongStream;

import net.minecraft.server.level.ServerPlayer;

/**
 * What every slot at a station shares: one round at a time, its phase ({@link SlotState#IDLE},
 * {@code OPEN}, {@code DONE}) and ticks in it; a bet of one of the table's steps taken through the purse,
 * its share fed to the progressive pot; the win paid with coins shown at the player.
 */
abstract class Slot implements CasinoServer.Game {
    final CasinoServer.Table table;
    int phase = SlotState.IDLE, seq, age;
    long bet;

    Slot(CasinoServer.Table table) {
        this.table = table;
    }

    /** The round still open settles: what it won is paid. */
    abstract void settle();

    /** The bet that is this slot's full bet: its top step. */
    long full() {
        return LongStream.of(table.steps()).max().orElse(0);
    }

    CasinoNet.Jackpot pot() {
        return new CasinoNet.Jackpot(table.casino.jackpot(), full());
    }

    void phase(int phase) {
        this.phase = phase;
        age = 0;
    }

    /** A new round's bet: one of the steps, paid by the seat's player; false (nothing moves) otherwise. */
    boolean stake(int seat, long bet) {
        if (phase == SlotState.OPEN || LongStream.of(table.steps()).noneMatch(s -> s == bet)
                || !table.casino.stake(table, seat, bet)) return false;
        this.bet = bet;
        seq++;
        phase(SlotState.OPEN);
        return true;
    }

    /** The round ends paying {@code win}, with coins shown at the player for a win. */
    void paid(long win) {
        phase(SlotState.DONE);
        if (win <= 0) return;
        table.pay(0, win);
        ServerPlayer p = table.at[0];
        if (p != null) p.connection.send(new CasinoNet.Coins(p.getId()));
    }

    @Override public boolean free(int seat) { return true; }
    @Override public void sit(int seat) { table.at[seat].connection.send(pot()); }
    @Override public void leave(int seat) { if (phase == SlotState.OPEN) settle(); }
    @Override public void refund() { leave(0); }

    @Override
    public boolean tick() {
        age++;
        return false;
    }
}
