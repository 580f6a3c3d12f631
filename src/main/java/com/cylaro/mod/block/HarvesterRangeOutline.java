/*
 * Lets a player toggle, for each harvester, a particle box showing the area that harvester reaps;
 * sneak-clicks instead switch the harvester's mode after a permission check. Right-clicks feed a
 * shared concurrent map from player UUID to the set of harvester positions that player is
 * watching. A server tick handler reads that map every REFRESH_TICKS ticks. It prunes offline
 * players, empty sets and removed harvesters, then redraws each remaining box with particles sent
 * only to the watching player.
 */
package com.cylaro.mod.block;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Opt-in range outline for the {@link HarvesterBlock}. Right-clicking the block
 * with an empty hand toggles a particle outline of the volume it reaps;
 * sneak-clicking switches its mode instead.
 */
@EventBusSubscriber(modid = "cylaro")
public final class HarvesterRangeOutline {
    /** player -> harvester positions being displayed (set: a player can show several). */
    private static final Map<UUID, Set<GlobalPos>> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Boxes are redrawn once every 15 server ticks, which is 0.75 s at the normal 20 ticks per
     * second.
     */
    private static final int REFRESH_TICKS = 15;
    /**
     * Compared as a square (96 × 96 = 9216) against the squared distance to the harvester's
     * centre, so no square root is taken per box.
     */
    private static final double RENDER_DISTANCE = 96;
    /**
     * Gap in blocks between particles along an edge; edge() turns it into a step count.
     */
    private static final double SPACING = 1.0;
    private HarvesterRangeOutline() {}

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once for each hand, so keeping only the main hand on the server side
        // stops one click from toggling twice.
        if (event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getItemStack().isEmpty()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        // Clicks on any other block return early and leave the event untouched.
        if (!(level.getBlockState(event.getPos()).getBlock() instanceof HarvesterBlock)) return;
        // Sneak-click: switch the mode, if allowed.
        if (player.isShiftKeyDown()) {
            // Without a harvester block entity at the position nothing happens, but the sneak path
            // still returns, so no outline is toggled.
            if (level instanceof ServerLevel server
                    && server.getBlockEntity(event.getPos()) instanceof HarvesterBlockEntity be) {
                if (!HarvesterAccess.mayConfigure(player, server, event.getPos(), be)) {
                    player.displayClientMessage(Component.literal(
                            "§cThis Harvester isn't yours to switch §7— only its owner, their claim, or their clan can change its mode."), false);
                    toggleOutline(player, level, event.getPos()); // still shows the outline (look, don't touch)
                    return;
                }
                // toggleMode returns the new mode, with true meaning chunk mode, and that value
                // picks the message below.
                boolean chunkMode = be.toggleMode(server);
                player.displayClientMessage(Component.literal(chunkMode
                        ? "§a✔ Switched Harvester to Chunk Mode §7— it now reaps the chunk it stands in."
                        : "§a✔ Switched Harvester to Radial Mode §7— it now reaps a square centered on itself."), false);
                player.displayClientMessage(Component.literal(
                        "§8Right-click it with an empty hand to see the new range."), false);
            }
            return;
        }
        // Click the Harvester empty-handed: show where it reaps.
        toggleOutline(player, level, event.getPos());
    }

    private static void toggleOutline(ServerPlayer player, Level level, BlockPos at) {
        GlobalPos key = GlobalPos.of(level.dimension(), at.immutable());
        Set<GlobalPos> set = ACTIVE.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet());
        // remove reports whether the key was present. On the first click it returns false, so the
        // key is added and shown is true; on the second it returns true, the key stays removed and
        // shown is false.
        boolean shown = !set.remove(key);
        // Dropping an emptied set lets the tick handler's ACTIVE.isEmpty() check skip all work
        // once nobody is watching.
        if (shown) set.add(key); else if (set.isEmpty()) ACTIVE.remove(player.getUUID());
        // The true flag sends the text to the action bar rather than to chat.
        player.displayClientMessage(Component.literal(shown
                ? "§a✔ Harvester range shown §7— right-click again to hide."
                : "§7Harvester range hidden."), true);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Exits early so the modulo check and player lookups cost nothing while no outline is
        // active.
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % REFRESH_TICKS != 0) return;

        // Players who are offline lose their outlines here. Sets emptied by the removals below are
        // cleaned up on the following refresh.
        ACTIVE.entrySet().removeIf(e ->
                server.getPlayerList().getPlayer(e.getKey()) == null || e.getValue().isEmpty());

        for (Map.Entry<UUID, Set<GlobalPos>> entry : ACTIVE.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !(player.level() instanceof ServerLevel level)) continue;
            Set<GlobalPos> set = entry.getValue();
            // The sets come from ConcurrentHashMap.newKeySet, whose weakly consistent iterators
            // allow set.remove inside this loop without a ConcurrentModificationException.
            for (GlobalPos gp : set) {
                // Outlines in other dimensions are kept but not drawn until the player is back in
                // that dimension.
                if (!gp.dimension().equals(level.dimension())) continue;
                BlockPos pos = gp.pos();
                if (!level.isLoaded(pos)) continue; // don't load chunks just to check
                // A position whose harvester was broken or replaced is dropped for good.
                if (!(level.getBlockState(pos).getBlock() instanceof HarvesterBlock)) {
                    set.remove(gp);
                    continue;
                }
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                        > RENDER_DISTANCE * RENDER_DISTANCE) continue;
                drawBox(level, player, pos);
            }
        }
    }

    private static void drawBox(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // The reap area comes from the block entity; without one, fall back to
        // 8 blocks each way around the harvester.
        int[] area = level.getBlockEntity(pos) instanceof HarvesterBlockEntity be ? be.harvestBounds()
                : new int[]{pos.getX() - HarvesterBlockEntity.HARVEST_RADIUS, pos.getZ() - HarvesterBlockEntity.HARVEST_RADIUS,
                        pos.getX() + HarvesterBlockEntity.HARVEST_RADIUS, pos.getZ() + HarvesterBlockEntity.HARVEST_RADIUS};
        // The area array is read as minX, minZ, maxX, maxZ, and adding 1 to the maxima moves the
        // line to the far face of the last block. With the harvester at x = 100 and radius 8, x0 =
        // 92 and x1 = 109, a span 17 blocks wide.
        double x0 = area[0], x1 = area[2] + 1, z0 = area[1], z1 = area[3] + 1;
        // Capping the top at the build height keeps the box inside the world when the harvester
        // sits near the ceiling.
        double y0 = pos.getY(), y1 = Math.min(level.getMaxBuildHeight(), pos.getY() + HarvesterBlockEntity.HARVEST_HEIGHT);
        // Four edges at the base, four at the top (origin + 20, capped at build
        // height), and four vertical corner posts.
        edge(level, player, x0, y0, z0, x1, y0, z0);
        edge(level, player, x0, y0, z1, x1, y0, z1);
        edge(level, player, x0, y0, z0, x0, y0, z1);
        edge(level, player, x1, y0, z0, x1, y0, z1);
        edge(level, player, x0, y1, z0, x1, y1, z0);
        edge(level, player, x0, y1, z1, x1, y1, z1);
        edge(level, player, x0, y1, z0, x0, y1, z1);
        edge(level, player, x1, y1, z0, x1, y1, z1);
        // These last four edges are the vertical posts joining the base and top corners. Corner
        // points shared by several edges get one particle from each edge.
        edge(level, player, x0, y0, z0, x0, y1, z0);
        edge(level, player, x1, y0, z0, x1, y1, z0);
        edge(level, player, x0, y0, z1, x0, y1, z1);
        edge(level, player, x1, y0, z1, x1, y1, z1);
    }

    private static void edge(ServerLevel level, ServerPlayer player,
                             double ax, double ay, double az, double bx, double by, double bz) {
        double dx = bx - ax, dy = by - ay, dz = bz - az;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // steps is at least 1, so a zero-length edge still draws a particle instead of dividing
        // zero by zero. A 17-block edge gives 17 steps and 18 particles, because i runs through
        // steps inclusive and hits both endpoints.
        int steps = Math.max(1, (int) Math.ceil(len / SPACING));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // This overload sends to that player only. true forces long-distance delivery so boxes
            // stay visible past the usual particle range, and a count of 1 with zero spread and
            // speed places each particle exactly on the line.
            level.sendParticles(player, ParticleTypes.END_ROD, true,
                    ax + dx * t, ay + dy * t, az + dz * t, 1, 0, 0, 0, 0);
        }
    }
}
