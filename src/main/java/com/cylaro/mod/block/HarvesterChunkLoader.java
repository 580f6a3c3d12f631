package com.cylaro.mod.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps harvester areas loaded via NeoForge's chunk-ticket controller. The harvester itself
 * lives in {@link HarvesterBlockEntity}; this is only its chunk-ticket side.
 *
 * Tickets restored on level load are checked after a delay: tickets whose owner position is
 * loaded but no longer holds a harvester are released.
 */
@EventBusSubscriber(modid = "cylaro")
public final class HarvesterChunkLoader {

    private HarvesterChunkLoader() {}

    public static void setup(IEventBus modBus) {
        modBus.addListener(HarvesterChunkLoader::onRegisterControllers);
    }

    /**
     * Stays null until ticket controllers are registered; before then force and releaseAll do
     * nothing.
     */
    private static TicketController controller;

    private static void onRegisterControllers(RegisterTicketControllersEvent event) {
        // validateTickets is given the tickets restored for each level when it loads.
        controller = new TicketController(
                ResourceLocation.fromNamespaceAndPath("cylaro", "harvester"),
                HarvesterChunkLoader::validateTickets);
        event.register(controller);
    }

    /** Adds or drops one chunk ticket owned by the block at {@code owner}. */
    public static void force(ServerLevel level, BlockPos owner, long packedChunk, boolean add) {
        if (controller == null) return; // ticket registration hasn't run yet
        // The final true asks for ticking tickets, so blocks in the chunk keep ticking and not
        // just stay loaded.
        controller.forceChunk(level, owner, ChunkPos.getX(packedChunk), ChunkPos.getZ(packedChunk), add, true);
    }

    // ---- stale-ticket release ------------------------------------------------------------

    /** Ticket owners per level still waiting for their check. */
    private static final Map<ServerLevel, Set<BlockPos>> PENDING = new HashMap<>();

    /** Ticks a level waits before its pending ticket owners are checked. */
    private static final int SWEEP_DELAY = 200;
    private static final Map<ServerLevel, Integer> COUNTDOWN = new HashMap<>();

    /** Records every block position owning a harvester ticket; the check runs once the
     *  level's countdown has elapsed. */
    private static void validateTickets(ServerLevel level, TicketHelper helper) {
        // Only block-owned tickets are gathered; owner positions are all that the delayed check
        // needs.
        Set<BlockPos> owners = helper.getBlockTickets().keySet();
        if (owners.isEmpty()) return;
        // Copied so the pending set is independent of the helper's map.
        PENDING.put(level, new HashSet<>(owners));
        COUNTDOWN.put(level, SWEEP_DELAY); // restarts any countdown already running
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (COUNTDOWN.isEmpty()) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            Integer left = COUNTDOWN.get(level);
            if (left == null) continue; // no check pending for this dimension
            // 200 ticks is about 10 seconds at 20 ticks per second.
            if (left > 0) {
                COUNTDOWN.put(level, left - 1);
                continue;
            }
            COUNTDOWN.remove(level);
            // Removed before checking, so an owner skipped as unloaded is not checked again until
            // its tickets are next restored.
            Set<BlockPos> owners = PENDING.remove(level);
            if (owners == null) continue;
            for (BlockPos pos : owners) {
                // Unloaded owner positions and live harvesters are left alone.
                if (!level.isLoaded(pos)) continue;
                // Any position that no longer holds a harvester loses its tickets in all nine
                // nearby chunks.
                if (!(level.getBlockEntity(pos) instanceof HarvesterBlockEntity)) releaseAll(level, pos);
            }
        }
    }

    /** Drops every ticket {@code owner} holds in the 3x3 chunk grid around it. */
    public static void releaseAll(ServerLevel level, BlockPos owner) {
        if (controller == null) return;
        // Nine chunks cover any footprint: a radius of 8 reaches at most one chunk past the
        // owner's in each direction, and chunk mode uses the owner's own chunk.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                controller.forceChunk(level, owner, (owner.getX() >> 4) + dx, (owner.getZ() >> 4) + dz, false, true);
    }
}
