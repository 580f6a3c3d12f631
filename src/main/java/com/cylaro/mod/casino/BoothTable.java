/*
 * Keeps at most one drink order per booth seat: its place in Bar.MENU, or -1 for none, and the
 * game time it was ordered. act charges through BarTable.pour and records the order. Once ARRIVES
 * ticks have passed, tick makes the seat's Lounge drinker sip 1/STANDS of the drink each tick
 * until they go down or STANDS ticks are over, then stores the drinker back. write sends the order
 * and the guest's team name and colour.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.net.BoothState;
import com.cylaro.mod.casino.net.CasinoNet;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Table service at a booth: ORDER ({@code a}, the drink's place in {@link Bar#MENU}) is brought to the
 * seat, arrives after {@link BoothState#ARRIVES} ticks and is drunk while it stands, {@link BoothState#STANDS}
 * ticks. The guest's clan is their scoreboard team.
 */
final class BoothTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private final int[] drink;
    private final long[] servedAt;

    BoothTable(CasinoServer.Table table) {
        this.table = table;
        drink = new int[table.at.length];
        servedAt = new long[drink.length];
        // The fill is needed because a new int array holds 0, which is a real menu index, while -1
        // marks no order.
        Arrays.fill(drink, -1);
    }

    @Override public boolean free(int seat) { return true; }

    @Override
    public void sit(int seat) {
        // The booth offers the non-soda shelves only, and the VIP shelf only at a high-limit
        // table.
        table.at[seat].connection.send(new CasinoNet.BarMenu(BarTable.menu(false, table.high)));
    }

    /**
     * Whatever is left of the drink is dropped without being counted as finished, and no money
     * goes back.
     */
    @Override public void leave(int seat) { drink[seat] = -1; }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        // shelved is checked before pour, so a guest is never charged for a drink off this booth's
        // shelves. A second order is refused while one is still out.
        if (action != Bar.ORDER || drink[seat] >= 0 || a < 0 || a >= Bar.MENU.size()
                || !BarTable.shelved(Bar.MENU.get((int) a), false, table.high) || !BarTable.pour(table, seat, Bar.MENU.get((int) a)))
            return false;
        drink[seat] = (int) a;
        servedAt[seat] = table.level.getGameTime();
        return true;
    }

    @Override
    public boolean tick() {
        boolean changed = false;
        long now = table.level.getGameTime();
        for (int i = 0; i < drink.length; i++) {
            ServerPlayer p = table.at[i];
            // Sipping starts strictly after ARRIVES. With ARRIVES 20 and an order at tick 100, the
            // first sip is at tick 121.
            if (p == null || drink[i] < 0 || now - servedAt[i] <= BoothState.ARRIVES) continue;
            Lounge lounge = Lounge.of(p.getServer());
            Bar.Drinker d = lounge.drinker(p);
            Bar.Drink drunk = Bar.MENU.get(drink[i]);
            boolean down = d.sips(drunk, 1.0 / BoothState.STANDS);
            // Sips fall at ages ARRIVES+1 through ARRIVES+STANDS, which is STANDS sips of 1/STANDS
            // each, so a whole glass. A drinker who goes down stops early, and the drink is then
            // not recorded as finished.
            if (down || now - servedAt[i] >= BoothState.ARRIVES + BoothState.STANDS) {
                if (!down) d.finished(drunk, System.currentTimeMillis());
                lounge.keep(p, d);
                drink[i] = -1;
                changed = true;
            }
        }
        return changed;
    }

    /** Nothing is held for anyone: every drink is paid as it is ordered. */
    @Override public void refund() {}

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        PlayerTeam team = table.at[you].getTeam();
        // A team colour may be null, so it stays boxed; in that case the colour falls back to
        // BoothState.EMPTY's clan colour.
        Integer rgb = team == null ? null : team.getColor().getColor();
        new BoothState(drink[you], drink[you] < 0 ? -1 : servedAt[you], team == null ? "" : team.getName(),
                rgb == null ? BoothState.EMPTY.clanColor() : rgb).write(out);
    }
}
