package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Bar;
import com.cylaro.mod.casino.net.CasinoNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The lounge's side of the server's saved data: each regular's tolerance at the bar and each door's
 * owner and guest. The drinkers themselves live here, ticked once a server tick, and players near a
 * drinker are told how drunk they look.
 */
@EventBusSubscriber(modid = "cylaro")
final class Lounge extends SavedData {
    static final Factory<Lounge> FACTORY = new Factory<>(Lounge::new, Lounge::load, null);
    /** How far off players see someone's drink, in blocks. */
    static final double NEAR = 32;

    /** By player id: tolerance, toward and lastDrink. */
    private final CompoundTag regulars;
    /** By dimension and origin: the door's owner and guest. */
    private final CompoundTag doors;
    private final Map<UUID, Bar.Drinker> drinkers = new HashMap<>();
    private final Map<UUID, CasinoNet.Tipsy> shown = new HashMap<>();

    private Lounge() {
        this(new CompoundTag());
    }

    private Lounge(CompoundTag tag) {
        regulars = tag.getCompound("regulars");
        doors = tag.getCompound("doors");
    }

    private static Lounge load(CompoundTag tag, HolderLookup.Provider registries) {
        return new Lounge(tag);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("regulars", regulars);
        tag.put("doors", doors);
        return tag;
    }

    static Lounge of(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "cylaro_lounge");
    }

    /** The player at the bar: on first coming by, their tolerance as kept, faded for the days away. */
    Bar.Drinker drinker(ServerPlayer player) {
        Bar.Drinker d = drinkers.get(player.getUUID());
        if (d == null) {
            CompoundTag t = regulars.getCompound(player.getUUID().toString());
            drinkers.put(player.getUUID(), d = new Bar.Drinker(t.getInt("tolerance"), t.getInt("toward"), t.getLong("lastDrink")));
            d.arrives(System.currentTimeMillis());
            keep(player, d);
        }
        return d;
    }

    /** Nobody drinking yet reads as sober. */
    double meter(ServerPlayer player) {
        Bar.Drinker d = drinkers.get(player.getUUID());
        return d == null ? 0 : d.meter();
    }

    void keep(ServerPlayer player, Bar.Drinker d) {
        CompoundTag t = new CompoundTag();
        t.putInt("tolerance", d.tolerance());
        t.putInt("toward", d.toward());
        t.putLong("lastDrink", d.lastDrink());
        regulars.put(player.getUUID().toString(), t);
        setDirty();
    }

    CompoundTag door(ServerLevel level, BlockPos core) {
        String key = level.dimension().location() + "/" + core.getX() + "," + core.getY() + "," + core.getZ();
        if (!doors.contains(key)) doors.put(key, new CompoundTag());
        return doors.getCompound(key);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        of(event.getServer()).tick(event.getServer());
    }

    /** Every drinker's tick; a change in how they look goes to everyone near. Sober drinkers gone offline are let go. */
    private void tick(MinecraftServer server) {
        for (Iterator<Map.Entry<UUID, Bar.Drinker>> it = drinkers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Bar.Drinker> e = it.next();
            Bar.Drinker d = e.getValue();
            d.tick();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            if (p == null) {
                if (d.sober()) it.remove();
                shown.remove(e.getKey());
                continue;
            }
            CasinoNet.Tipsy now = new CasinoNet.Tipsy(p.getId(), (int) Math.round(d.meter()), d.down(),
                    Bar.bits(d.effects().keySet()));
            CasinoNet.Tipsy was = shown.getOrDefault(e.getKey(), new CasinoNet.Tipsy(p.getId(), 0, 0, 0));
            if (was.meter() == now.meter() && (was.down() > 0) == (now.down() > 0) && was.effects() == now.effects()) continue;
            shown.put(e.getKey(), now);
            for (ServerPlayer o : server.getPlayerList().getPlayers())
                if (o.level() == p.level() && o.distanceToSqr(p) <= NEAR * NEAR) o.connection.send(now);
        }
    }
}
