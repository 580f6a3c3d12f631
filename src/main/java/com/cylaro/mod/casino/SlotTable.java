package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.PrimeWheel;
import com.cylaro.mod.casino.game.TripleCrown;
import com.cylaro.mod.casino.net.SlotState;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Prime Wheel or Triple Crown at a station: three reels paying their line times the bet. Prime
 * Wheel's Wheel on reel 3 spins the bonus wheel, whose sliver wins the pot while the reels are live;
 * Triple Crown allows one play after the spin, a hold-and-respin or a nudge. COLLECT settles.
 */
final class SlotTable extends Slot {
    private final boolean crown;
    private final int[] stops = new int[3];
    /** {@code wheel} is the bonus wheel's pointer, -1 while it does not spin. */
    private int spun, nudged, wheel = -1;
    private long win, wheelWin;
    private boolean jackpot;

    SlotTable(CasinoServer.Table table) {
        super(table);
        crown = table.kind.game().equals("triple_crown");
    }

    private void draw(int reel) {
        stops[reel] = table.casino.random.nextInt(crown ? TripleCrown.STOPS : PrimeWheel.STOPS);
    }

    /** What the reels (and the wheel, the pot aside) now pay. */
    private void price() {
        win = (crown ? TripleCrown.paysAt(stops) : PrimeWheel.paysAt(stops)) * bet;
        wheelWin = wheel < 0 || jackpot ? 0 : PrimeWheel.wheelPays(stops, wheel) * bet;
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        boolean play = crown && phase == SlotState.OPEN && spun == 1 && nudged == 0;
        switch (action) {
            case SlotState.SPIN -> {
                if (!stake(seat, a)) return false;
                for (int r = 0; r < 3; r++) draw(r);
                spun = 1;
                nudged = 0;
                wheel = !crown && PrimeWheel.spinsWheel(stops) ? table.casino.random.nextInt(PrimeWheel.TURN) : -1;
                jackpot = wheel >= 0 && PrimeWheel.wheelPays(stops, wheel) == PrimeWheel.JACKPOT;
            }
            case SlotState.RESPIN -> {
                if (!play || !TripleCrown.holds(a)) return false;
                for (int r = 0; r < 3; r++) if ((a >> r & 1) == 0) draw(r);
                spun++;
            }
            case SlotState.NUDGE -> {
                if (!play || a < TripleCrown.NUDGES || a >= TripleCrown.NUDGES + 2 * TripleCrown.REELS) return false;
                int r = TripleCrown.nudgedReel((int) a);
                stops[r] = Math.floorMod(stops[r] + TripleCrown.nudgedStep((int) a), TripleCrown.STOPS);
                nudged++;
            }
            case SlotState.COLLECT -> {
                if (phase != SlotState.OPEN) return false;
                settle();
                return true;
            }
            default -> { return false; }
        }
        price();
        return true;
    }

    @Override
    void settle() {
        if (jackpot) wheelWin = table.casino.hit();
        paid(win + wheelWin);
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        new SlotState(table.name(0), phase, bet, table.steps(), stops.clone(), seq, spun, nudged, win, wheel, wheelWin,
                jackpot, age, balance).write(out);
    }
}
