package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.net.BarState;
import com.cylaro.mod.casino.net.CasinoNet;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * The bar at a station: each seat's glass from the pour to the last sip. ORDER takes the drink's place
 * in {@link Bar#MENU} in {@code a}; SIP starts sipping with {@code a} not 0 and stops with 0. The
 * drinkers are the {@link Lounge}'s.
 */
final class BarTable implements CasinoServer.Game {
    /** Level a sipping tick takes: a full glass in {@link Bar#GLASS_TICKS} of sipping. */
    static final int SIP = (BarState.FULL + Bar.GLASS_TICKS - 1) / Bar.GLASS_TICKS;
    private final CasinoServer.Table table;
    private final boolean[] soda, sipping;
    private final int[] phase, drink, level, age;

    BarTable(CasinoServer.Table table) {
        this.table = table;
        int n = table.at.length;
        soda = new boolean[n];
        sipping = new boolean[n];
        phase = new int[n];
        drink = new int[n];
        level = new int[n];
        age = new int[n];
        for (String s : table.kind.notes().getOrDefault(Bar.SODA_SEAT, List.of())) soda[Integer.parseInt(s.trim())] = true;
    }

    /** How drunk the player is, 0 to {@link Bar#FULL}: what the darts sway reads. */
    static double meter(ServerPlayer player) {
        return Lounge.of(player.getServer()).meter(player);
    }

    /** Whether a seat's shelves hold the drink: soft drinks at a soda seat, the VIP shelf only at a high-limit bar. */
    static boolean shelved(Bar.Drink d, boolean soda, boolean vip) {
        return soda ? d.shelf() == Bar.SODA : d.shelf() != Bar.SODA && (d.shelf() != Bar.VIP || vip);
    }

    static List<Bar.Drink> menu(boolean soda, boolean vip) {
        return Bar.MENU.stream().filter(d -> shelved(d, soda, vip)).toList();
    }

    /** Refuses a guest who is down or cut off (unless the drink clears), or who cannot pay; true when paid. */
    static boolean pour(CasinoServer.Table table, int seat, Bar.Drink d) {
        ServerPlayer p = table.at[seat];
        return Lounge.of(p.getServer()).drinker(p).served(d) && table.take(seat, d.price());
    }

    @Override public boolean free(int seat) { return true; }

    @Override
    public void sit(int seat) {
        Lounge.of(table.level.getServer()).drinker(table.at[seat]);
        table.at[seat].connection.send(new CasinoNet.BarMenu(menu(soda[seat], table.high)));
    }

    /** What is left in the glass stays on the bar. */
    @Override
    public void leave(int seat) {
        phase[seat] = BarState.EMPTY;
        sipping[seat] = false;
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        if (action == Bar.ORDER) {
            if (phase[seat] != BarState.EMPTY || a < 0 || a >= Bar.MENU.size()
                    || !shelved(Bar.MENU.get((int) a), soda[seat], table.high) || !pour(table, seat, Bar.MENU.get((int) a)))
                return false;
            phase[seat] = BarState.POURING;
            drink[seat] = (int) a;
            level[seat] = age[seat] = 0;
            return true;
        }
        if (action != Bar.SIP || phase[seat] != BarState.HELD) return false;
        sipping[seat] = a != 0;
        return true;
    }

    @Override
    public boolean tick() {
        boolean changed = false;
        for (int i = 0; i < phase.length; i++) {
            age[i]++;
            if (phase[i] == BarState.POURING && age[i] >= Bar.POUR_TICKS || phase[i] == BarState.SLIDING && age[i] >= Bar.SLIDE_TICKS) {
                // POURING, SLIDING and HELD follow each other; the glass arrives full.
                level[i] = ++phase[i] == BarState.HELD ? BarState.FULL : 0;
                age[i] = 0;
                changed = true;
            } else if (phase[i] == BarState.HELD && sipping[i] && table.at[i] != null) {
                Lounge lounge = Lounge.of(table.level.getServer());
                Bar.Drinker d = lounge.drinker(table.at[i]);
                Bar.Drink drunk = Bar.MENU.get(drink[i]);
                int sip = Math.min(SIP, level[i]);
                level[i] -= sip;
                // Going down spills the rest.
                if (d.sips(drunk, (double) sip / BarState.FULL) || level[i] == 0) {
                    if (level[i] == 0) d.finished(drunk, System.currentTimeMillis());
                    lounge.keep(table.at[i], d);
                    phase[i] = BarState.EMPTY;
                    sipping[i] = false;
                    age[i] = 0;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** Nothing is held for anyone: every drink is paid as it is poured. */
    @Override public void refund() {}

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        ServerPlayer p = table.at[you];
        Bar.Drinker d = Lounge.of(p.getServer()).drinker(p);
        new BarState(table.name(you), p.getId(), phase[you], phase[you] == BarState.EMPTY ? -1 : drink[you], level[you],
                sipping[you], age[you], d.tolerance(), d.cutOff(), balance, table.high, soda[you]).write(out);
    }
}
