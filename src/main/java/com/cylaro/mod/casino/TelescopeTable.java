package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Sky;
import com.cylaro.mod.casino.net.SkyState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The telescope: each sitter's sky for tonight ({@link Sky#night}, the night being the level's day).
 * LINK joins two stars of one of tonight's figures: {@code a} is its place in tonight's list, {@code b}
 * the two stars as {@code from * 256 + to}. A figure joined whole is counted and may summon; the summons
 * plays out over {@link Sky#SUMMON_TICKS} and then asks the game bus for it ({@link TelescopeSummon}).
 */
final class TelescopeTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private final int[] summoning, age;
    private final ServerPlayer[] summoner;
    /** Each player's work on the night it was done. */
    private final Map<UUID, Night> nights = new HashMap<>();
    private int seq;

    /** The links drawn in each of tonight's figures, which figures are joined, and the last joined. */
    private static final class Night {
        final long night;
        final List<Set<Long>> links = Stream.generate(HashSet<Long>::new).limit(Sky.PER_NIGHT).collect(Collectors.toList());
        int linked, last = -1;

        Night(long night) {
            this.night = night;
        }
    }

    TelescopeTable(CasinoServer.Table table) {
        this.table = table;
        summoning = new int[table.at.length];
        age = new int[summoning.length];
        summoner = new ServerPlayer[summoning.length];
        Arrays.fill(summoning, -1);
    }

    private long tonight() {
        return table.level.getDayTime() / 24000L;
    }

    private Night night(ServerPlayer player) {
        Night n = nights.get(player.getUUID());
        if (n == null || n.night != tonight()) nights.put(player.getUUID(), n = new Night(tonight()));
        return n;
    }

    @Override public boolean free(int seat) { return true; }
    @Override public void sit(int seat) {}

    /** A summons under way is not lost by stepping away: it is asked for at once. */
    @Override
    public void leave(int seat) {
        if (summoning[seat] >= 0) summon(seat);
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        List<Sky.Placed> sky = Sky.night(tonight(), table.at[seat].getUUID());
        Night n = night(table.at[seat]);
        if (action != Sky.LINK || a < 0 || a >= sky.size() || (n.linked >> a & 1) != 0) return false;
        int stars = Sky.figure(sky.get((int) a).figure()).stars().length;
        long from = b >> 8, to = b & 0xFF;
        if (from < 0 || from >= stars || to >= stars || from == to) return false;
        Set<Long> links = n.links.get((int) a);
        links.add(Math.min(from, to) << 8 | Math.max(from, to));
        seq++;
        if (Sky.joined(stars, links.stream().map(l -> new int[] {(int) (l >> 8), (int) (l & 0xFF)}).toArray(int[][]::new))) {
            n.linked |= 1 << a;
            n.last = (int) a;
            if (summoning[seat] < 0 && Sky.summons(table.casino.random, Sky.SUMMONS)) {
                summoning[seat] = sky.get((int) a).figure();
                age[seat] = 0;
                summoner[seat] = table.at[seat];
            }
        }
        return true;
    }

    @Override
    public boolean tick() {
        boolean changed = false;
        for (int i = 0; i < summoning.length; i++)
            if (summoning[i] >= 0 && ++age[i] >= Sky.SUMMON_TICKS) {
                summon(i);
                changed = true;
            }
        return changed;
    }

    /** The summons asks the game bus; when no listener takes it, the player is told nothing answered. */
    private void summon(int seat) {
        Sky.Figure f = Sky.figure(summoning[seat]);
        ServerPlayer p = summoner[seat];
        summoning[seat] = -1;
        summoner[seat] = null;
        if (!NeoForge.EVENT_BUS.post(new TelescopeSummon(p, f.key(), f.species(), f.form(), f.mega())).handled())
            p.sendSystemMessage(Component.literal("§7The stars of " + f.key() + " fade: nothing answered the call."));
    }

    /** A summons under way is asked for before the telescope goes. */
    @Override
    public void refund() {
        for (int i = 0; i < summoning.length; i++) if (summoning[i] >= 0) summon(i);
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        UUID[] sitters = new UUID[table.at.length];
        for (int i = 0; i < sitters.length; i++) sitters[i] = table.at[i] == null ? SkyState.NOBODY : table.at[i].getUUID();
        List<Sky.Placed> sky = Sky.night(tonight(), table.at[you].getUUID());
        float[] places = new float[sky.size() * 4];
        for (int i = 0; i < sky.size(); i++) {
            Sky.Placed p = sky.get(i);
            System.arraycopy(new float[] {p.yaw(), p.pitch(), p.size(), p.lean()}, 0, places, i * 4, 4);
        }
        Night n = night(table.at[you]);
        new SkyState(sitters, summoning.clone(), age.clone(), you, seq, sky.stream().mapToInt(Sky.Placed::figure).toArray(),
                places, n.linked, n.last).write(out);
    }
}
