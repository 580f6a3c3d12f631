package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Machine;
import com.cylaro.mod.casino.game.Round;
import com.cylaro.mod.casino.net.MachineState;
import com.cylaro.mod.casino.net.SlotState;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A video machine at a station: SPIN takes the bet and the machine's {@code round} decides the whole
 * spin, its pays in hundredths of the bet; the win (and a jackpot frame's pot) is paid when the show
 * of {@link Machine#ticks} is over.
 */
final class MachineTable extends Slot {
    private final Machine machine;
    private Round round;
    private long win, jackpotWon;

    MachineTable(CasinoServer.Table table) {
        super(table);
        machine = Machine.of(table.kind.game());
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        if (action != MachineState.SPIN || !stake(seat, a)) return false;
        round = machine.round(table.casino.random);
        win = jackpotWon = 0;
        return true;
    }

    @Override
    public boolean tick() {
        super.tick();
        if (phase != SlotState.OPEN || age < machine.ticks(round)) return false;
        settle();
        return true;
    }

    @Override
    void settle() {
        win = round.total() * bet / 100;
        if (round.jackpot() >= 0) jackpotWon = table.casino.hit();
        paid(win + jackpotWon);
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        new MachineState(table.name(0), phase, bet, table.steps(), seq, age, balance, win, jackpotWon, round).write(out);
    }
}
