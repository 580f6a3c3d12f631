package com.cylaro.mod.pasture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// The sneak-right-click preview: hold the empty hand and sneak-click a pasture and its grazing field
// is drawn as particles, redrawn every few ticks while the player is nearby. Sneak-click again to
// hide it.
//
// The very same trick guards building: a pasture may not be placed where its grazing field would
// overlap another pasture's field. Try to place one there and the field that's in the way gets
// shown to you — and nothing is placed.
//
// Overlap is judged against the fields' columns, not the stalls' positions.
@EventBusSubscriber(modid = "cylaro")
public final class PastureField {

    // Player → the base of every pasture currently being previewed.
    private static final Map<UUID, Set<GlobalPos>> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Redraws happen on server ticks whose count is a multiple of 15, so every 15 ticks (0.75 s at
     * 20 ticks per second).
     */
    private static final int REFRESH_TICKS = 15; // redraw interval
    /**
     * Compared squared against the player's distance to the stall's block centre: 96 × 96 = 9216.
     */
    private static final double RENDER_DISTANCE = 96.0;
    private static final double SPACING = 1.0;   // one particle per block along the edge
    /**
     * This scans a 15 × 15 square of chunks around the stall's chunk. getChunkNow never loads a
     * chunk, so only chunks already loaded are read.
     */
    private static final int SCAN_CHUNKS = 7;    // ±7 chunks around a stall is more than any field reaches

    private PastureField() {
    }

    /**
     * The pasture whose field a new stall at {@code base}, built facing {@code facing} with the default
     * field, would overlap — or null if it's allowed.
     */
    public static BlockPos blockingPasture(ServerLevel level, BlockPos base, Direction facing) {
        // A stall that is about to be placed has no block entity yet, so it is judged with the
        // default field.
        return blockingField(level, base, facing, PastureFieldShape.DEFAULT);
    }

    /**
     * The pasture whose field overlaps {@code shape} placed at {@code base} facing {@code facing} — or
     * null if none does.
     */
    public static BlockPos blockingField(ServerLevel level, BlockPos base, Direction facing, PastureFieldShape shape) {
        // Only the columns that exist, so drawn fields are judged by their own shape.
        Set<Long> mine = shape.columns(base, facing);
        // Skipping the stall's own base lets an existing stall be checked with a new shape without
        // colliding with its current field.
        for (BlockPos other : nearbyPastures(level, base)) {
            if (other.equals(base)) {
                continue;
            }
            BlockState state = level.getBlockState(other);
            // A pasture block entity can outlive its block for a moment; only real pasture blocks
            // count.
            if (!(state.getBlock() instanceof PastureBlock)) {
                continue;
            }
            // With no readable block entity, the other stall is judged as if it had the default
            // field.
            PastureFieldShape theirs = PastureFieldShape.DEFAULT;
            if (level.getBlockEntity(other) instanceof PastureBlockEntity be) {
                theirs = be.field();
            }
            if (fieldsOverlap(mine, theirs.columns(other, PastureBlock.facingOf(state)))) {
                return other;
            }
        }
        return null;
    }

    /**
     * Probes the larger set once per key of the smaller, so the cost follows the smaller field.
     */
    private static boolean fieldsOverlap(Set<Long> a, Set<Long> b) {
        Set<Long> small = a.size() <= b.size() ? a : b;
        Set<Long> large = small == a ? b : a;
        for (long key : small) {
            if (large.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Every pasture block entity within a few chunks of {@code around}. */
    private static List<BlockPos> nearbyPastures(ServerLevel level, BlockPos around) {
        List<BlockPos> found = new ArrayList<>();
        // An arithmetic shift floors, so x = -1 falls in chunk -1, not 0.
        int cx = around.getX() >> 4;
        int cz = around.getZ() >> 4;
        for (int dx = -SCAN_CHUNKS; dx <= SCAN_CHUNKS; dx++) {
            for (int dz = -SCAN_CHUNKS; dz <= SCAN_CHUNKS; dz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx + dx, cz + dz);
                if (chunk == null) {
                    continue;
                }
                for (Map.Entry<BlockPos, ?> e : chunk.getBlockEntities().entrySet()) {
                    if (e.getValue() instanceof PastureBlockEntity) {
                        // The key is copied to an immutable position so it stays stable after the
                        // loop.
                        found.add(e.getKey().immutable());
                    }
                }
            }
        }
        return found;
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Level level = event.getLevel();
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // Placing a stall where its field would overlap another: deny it and show the field in the way.
        if (event.getItemStack().getItem() instanceof BlockItem item
                && item.getBlock() instanceof PastureBlock) {
            BlockPos clicked = event.getPos();
            // A replaceable block such as grass is where the stall would go. Otherwise it goes on
            // the clicked face.
            BlockPos base = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(event.getFace());
            // The stall's facing is taken from the player's horizontal facing at the moment of the
            // click.
            BlockPos blocker = blockingPasture(server, base, player.getDirection());
            if (blocker != null) {
                // Cancelling the event stops the block from being placed.
                event.setCanceled(true);
                player.displayClientMessage(Component.literal(
                        "§cToo close to another pasture §7— their grazing fields would overlap."), false);
                player.displayClientMessage(Component.literal(
                        "§8Showing the field in the way. Sneak + right-click any stall to see its own."), false);
                show(player, server, blocker);
            }
            // Any click with a stall in hand ends here, even when placement is allowed, so it
            // never toggles a preview.
            return;
        }

        // The event fires once per hand. Without this check a sneak-click would toggle the preview
        // twice and show nothing.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // Everything else: only the sneak + empty-hand preview is ours.
        if (!event.getItemStack().isEmpty()) {
            return;
        }
        if (!player.isShiftKeyDown()) {
            return;
        }
        if (!(level.getBlockState(event.getPos()).getBlock() instanceof PastureBlock)) {
            return;
        }

        // Cancelling the event keeps the block from also being used by this click.
        event.setCanceled(true); // our sneak preview — don't let anything else also happen
        // The key is the stall's base, so clicking any part of one stall toggles the same entry.
        BlockPos base = PastureBlock.baseOf(server, event.getPos());
        GlobalPos key = GlobalPos.of(level.dimension(), base);
        Set<GlobalPos> set = ACTIVE.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet());
        // remove() returns true only if the field was already shown, so this is the toggle.
        boolean shown = !set.remove(key);
        if (shown) {
            set.add(key);
        } else if (set.isEmpty()) {
            // Emptied sets are removed from the map so the tick handler's ACTIVE.isEmpty()
            // shortcut still applies.
            ACTIVE.remove(player.getUUID());
        }
        // The true flag sends the message to the action bar, not the chat.
        player.displayClientMessage(Component.literal(shown
                ? "§a✔ Field shown §7— sneak + right-click again to hide."
                : "§7Field hidden."), true);
    }

    /** Start previewing {@code base}'s field for this player and draw it right away. */
    static void show(ServerPlayer player, ServerLevel level, BlockPos base) {
        // The base is copied to an immutable position because the entry is kept across ticks.
        ACTIVE.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet())
                .add(GlobalPos.of(level.dimension(), base.immutable()));
        drawField(level, player, base);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Cheap exit on every tick while nobody is previewing.
        if (ACTIVE.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % REFRESH_TICKS != 0) {
            return;
        }

        // Forget players who logged off and players with nothing left to show.
        ACTIVE.entrySet().removeIf(e -> server.getPlayerList().getPlayer(e.getKey()) == null
                || e.getValue().isEmpty());

        // Sets come from ConcurrentHashMap.newKeySet, so removing an entry while iterating them
        // throws no ConcurrentModificationException.
        for (Map.Entry<UUID, Set<GlobalPos>> entry : ACTIVE.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !(player.level() instanceof ServerLevel level)) {
                continue;
            }
            for (GlobalPos gp : entry.getValue()) {
                // Entries in other dimensions are kept and come back when the player returns
                // there.
                if (!gp.dimension().equals(level.dimension())) {
                    continue;
                }
                BlockPos pos = gp.pos();
                // An unloaded stall is kept, since its block can't be read to tell whether it
                // still exists.
                if (!level.isLoaded(pos)) {
                    continue;
                }
                if (!(level.getBlockState(pos).getBlock() instanceof PastureBlock)) {
                    // The stall is gone, so its entry is dropped for good.
                    entry.getValue().remove(gp);
                    continue;
                }
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                        > RENDER_DISTANCE * RENDER_DISTANCE) {
                    continue; // drawn again the moment they come back
                }
                drawField(level, player, pos);
            }
        }
    }

    private static void drawField(ServerLevel level, ServerPlayer player, BlockPos base) {
        BlockState state = level.getBlockState(base);
        if (!(state.getBlock() instanceof PastureBlock)) {
            return;
        }
        Direction facing = PastureBlock.facingOf(state);
        PastureFieldShape shape = PastureFieldShape.DEFAULT;
        if (level.getBlockEntity(base) instanceof PastureBlockEntity be) {
            shape = be.field();
        }
        Vec3 center = shape.center(base, facing);
        // The dots float 0.1 above the stall's base level.
        double y = base.getY() + 0.1;

        // The edge, lying on the grass...
        List<Vec3> edge = shape.outline(base, facing, SPACING);
        for (Vec3 p : edge) {
            dot(level, player, p.x, y, p.z);
        }
        // ...four posts along the edge carrying dots eight blocks down...
        double floor = y - 8;
        for (int q = 0; q < 4 && !edge.isEmpty(); q++) {
            // The four posts sit at quarters of the edge list. With 100 points they sit at indices
            // 0, 25, 50 and 75.
            Vec3 p = edge.get(q * edge.size() / 4);
            // Each post has five dots, at 0, -2, -4, -6 and -8.
            for (double dy = 0; dy >= -8; dy -= 2) {
                dot(level, player, p.x, y + dy, p.z);
            }
            dot(level, player, p.x, floor, p.z);
        }
        // ...and a post standing up out of the middle.
        for (int i = 0; i <= 3; i++) {
            dot(level, player, center.x, y + i, center.z);
        }
    }

    private static void dot(ServerLevel level, ServerPlayer player, double x, double y, double z) {
        // Only this player receives the dot. There is one particle with no spread or speed, and
        // the true flag requests long-distance sending so far dots still arrive.
        level.sendParticles(player, ParticleTypes.END_ROD, true, x, y, z, 1, 0, 0, 0, 0);
    }
}
