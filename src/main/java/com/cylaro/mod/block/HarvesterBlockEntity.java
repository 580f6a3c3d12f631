package com.cylaro.mod.block;

import com.mojang.logging.LogUtils;
import com.pixelmonmod.pixelmon.blocks.ApricornLeavesBlock;
import com.pixelmonmod.pixelmon.blocks.BerryLeavesBlock;
import com.pixelmonmod.pixelmon.enums.BerryType;
import com.pixelmonmod.pixelmon.enums.items.ApricornType;
import com.pixelmonmod.pixelmon.init.registry.ItemRegistration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Server-side state of a harvester: keeps its harvest area chunk-loaded, finds crops with a
 * scan that streams through a fixed budget each tick, then sweeps the found positions and
 * harvests the ripe ones a few per tick.
 */
public class HarvesterBlockEntity extends BlockEntity {

    /** Horizontal reach around the node in radius mode. */
    public static final int HARVEST_RADIUS = 8;
    /** Vertical range scanned, from the node's Y upwards. */
    public static final int HARVEST_HEIGHT = 20;

    /** Positions classified per tick while scanning. */
    private static final int SCAN_BUDGET_PER_TICK = 512;
    /** Harvests per tick cap for the sweep. */
    private static final int HARVESTS_PER_TICK = 8;
    /** A full pass over the known crop set is spread over roughly this many ticks. */
    private static final int CHECK_WINDOW_TICKS = 20;
    /** Ticks between scans once a scan completes. */
    private static final int RESCAN_PAUSE_TICKS = 40;

    /** Ticks between ambient particle bursts. */
    private static final int AMBIENT_PERIOD_TICKS = 80;

    /** Crop positions found by the last full scan. */
    private final List<BlockPos> cropIndex = new ArrayList<>();
    /**
     * Positions found by the scan in progress. They replace cropIndex only when the whole cuboid
     * has been read, so the sweep keeps using the last complete set meanwhile.
     */
    private List<BlockPos> rebuild = new ArrayList<>();
    /**
     * Linear index into the cuboid: x varies fastest, then z, then y.
     */
    private int scanCursor;
    private int pauseTicks;
    private int checkCursor;
    /**
     * Not saved, so it restarts at 0 after a load and the first tick re-asserts the tickets.
     */
    private long ticks;

    /** Chunk footprint instead of the node radius. Player-toggled and persisted; the chunk
     *  tickets are re-asserted from it. */
    private boolean chunkMode;

    /** The player who placed the harvester. */
    private UUID owner;

    public HarvesterBlockEntity(BlockPos pos, BlockState state) {
        super(CylaRoBlocks.HARVESTER_ENTITY.get(), pos, state);
    }

    public void setOwner(UUID placer) {
        this.owner = placer;
        setChanged();
    }

    public boolean isOwner(Player player) {
        return owner != null && owner.equals(player.getUUID());
    }

    public static void serverTick(Level level, BlockPos pos, HarvesterBlockEntity be) {
        // Client ticks stop here; tickets, scanning and harvesting run only on the server.
        if (!(level instanceof ServerLevel server)) return;
        be.ticks++;
        // Re-assert the owned footprint's tickets on the first tick and every 100 ticks.
        if (be.ticks == 1 || be.ticks % 100 == 0) be.forceFootprint(server, true);
        // Scan runs before sweep, so an index swapped in by a completed scan is swept in the same
        // tick.
        be.scan(server);
        be.sweep(server);
        be.ambient(server, pos);
    }

    /** [minX, minZ, maxX, maxZ] of the active region, inclusive: the chunk containing the node
     *  in chunk mode, else the fixed node-centred radius. */
    public int[] harvestBounds() {
        return bounds(chunkMode);
    }

    public boolean isChunkMode() {
        return chunkMode;
    }

    private int[] bounds(boolean chunk) {
        int x = worldPosition.getX(), z = worldPosition.getZ();
        if (chunk) {
            // Shifting right then left floors to the chunk origin, also for negatives: x = -1
            // gives -16, covering -16..-15+15 = -16..-1.
            int baseX = (x >> 4) << 4, baseZ = (z >> 4) << 4;
            return new int[] { baseX, baseZ, baseX + 15, baseZ + 15 };
        }
        // A 17x17 square centred on the node.
        return new int[] { x - HARVEST_RADIUS, z - HARVEST_RADIUS, x + HARVEST_RADIUS, z + HARVEST_RADIUS };
    }

    /** Packed chunk coords covered by {@code bounds} under the given mode. */
    private Set<Long> footprint(boolean chunk) {
        int[] b = bounds(chunk);
        Set<Long> keys = new HashSet<>();
        // A 17-wide square spans two or three chunks per axis: x = 5 covers -3..13, chunks -1 and
        // 0; x = 8 covers 0..16, chunks 0 and 1.
        for (int cx = b[0] >> 4; cx <= b[2] >> 4; cx++) {
            for (int cz = b[1] >> 4; cz <= b[3] >> 4; cz++) {
                keys.add(ChunkPos.asLong(cx, cz));
            }
        }
        return keys;
    }

    private void forceFootprint(ServerLevel level, boolean force) {
        // Acts on the current mode's footprint, so chunkMode must still be the mode whose tickets
        // are held when this is called.
        applyForce(level, worldPosition, footprint(chunkMode), force);
    }

    private static void applyForce(ServerLevel level, BlockPos owner, Set<Long> chunks, boolean force) {
        for (long key : chunks) {
            HarvesterChunkLoader.force(level, owner, key, force);
        }
    }

    /** Drops every owned ticket. */
    void releaseFootprint(ServerLevel level) {
        forceFootprint(level, false);
    }

    /**
     * Switches between radius and chunk mode: claims the new footprint's tickets FIRST, then
     * drops the old one's exclusives, then clears the index so the next scans rebuild under
     * the new area. Returns the new chunkMode state.
     */
    public boolean toggleMode(ServerLevel level) {
        boolean next = !chunkMode;
        Set<Long> claimed = footprint(next);
        // The new tickets are added before any are dropped, so a chunk in both footprints is never
        // left without a ticket in between.
        applyForce(level, worldPosition, claimed, true);
        Set<Long> stale = footprint(chunkMode);
        // Chunks shared by both footprints are kept out of the release set.
        stale.removeAll(claimed);
        applyForce(level, worldPosition, stale, false);
        chunkMode = next;
        // The old index and partial scan belong to the old area; with the cursors and pause at 0,
        // a fresh scan starts on the next tick.
        cropIndex.clear();
        rebuild = new ArrayList<>();
        scanCursor = checkCursor = pauseTicks = 0;
        setChanged();
        return next;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("ChunkMode", chunkMode);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as false, so a harvester without saved state starts in radius mode.
        chunkMode = tag.getBoolean("ChunkMode");
        // Without a saved owner, isOwner is always false and only ops and gates may configure.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    // ---- world scan: streams across the cuboid, classifying a batch per tick -------------

    private void scan(ServerLevel level) {
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        int[] area = harvestBounds();
        int minX = area[0], minZ = area[1];
        // Sizes come from the current bounds every tick. Radius mode: 17 x 17 = 289 columns, times
        // 20 layers = 5780 positions, about 12 ticks at 512 per tick.
        int width = area[2] - minX + 1;
        int columns = width * (area[3] - minZ + 1);
        // The vertical range starts at the node and reaches HARVEST_HEIGHT blocks up, capped
        // at the build limit.
        int baseY = worldPosition.getY();
        // The node itself sits below the build limit, so topY >= baseY and there is at least one
        // layer.
        int topY = Math.min(level.getMaxBuildHeight() - 1, baseY + HARVEST_HEIGHT - 1);
        int total = columns * (topY - baseY + 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int budget = SCAN_BUDGET_PER_TICK; budget-- > 0; ) {
            // Checked at the top of the loop: a scan ending exactly on a budget boundary swaps on
            // the next tick.
            if (scanCursor >= total) {
                cropIndex.clear();
                cropIndex.addAll(rebuild);
                rebuild = new ArrayList<>();
                scanCursor = 0;
                // The new index may be shorter than the old one, so the sweep cursor is pulled
                // back into range.
                if (checkCursor >= cropIndex.size()) checkCursor = 0;
                pauseTicks = RESCAN_PAUSE_TICKS;
                return;
            }
            int plane = scanCursor % columns;
            // With width 17 and 289 columns, scanCursor 300 gives plane 11: x = minX + 11, y =
            // baseY + 1, z = minZ.
            cursor.set(minX + (plane % width), baseY + scanCursor / columns, minZ + plane / width);
            // Positions in unloaded chunks are skipped; a later scan picks them up.
            if (level.hasChunkAt(cursor)) {
                BlockState state = level.getBlockState(cursor);
                if (!state.isAir() && isHarvestable(state)) {
                    // The cursor is reused for every position, so an immutable copy is stored.
                    rebuild.add(cursor.immutable());
                }
            }
            scanCursor++;
        }
    }

    /**
     * Must accept the same blocks harvest handles; anything accepted here but unmatched there is
     * indexed and never taken.
     */
    private static boolean isHarvestable(BlockState state) {
        Block block = state.getBlock();
        // CocoaBlock/SugarCaneBlock/CactusBlock/BambooStalkBlock are NOT CropBlock, so they
        // are listed separately.
        if (block instanceof CropBlock
                || block instanceof NetherWartBlock
                || block instanceof SweetBerryBushBlock
                || block instanceof CocoaBlock
                || block instanceof SugarCaneBlock
                || block instanceof CactusBlock
                || block instanceof BambooStalkBlock)
            return true;
        // Melon/pumpkin: harvested when attached to a stem (see fruitOfAStem).
        if (block == Blocks.MELON || block == Blocks.PUMPKIN) return true;
        // Pixelmon apricorn/berry leaves carry their ripeness in an age property.
        return block instanceof ApricornLeavesBlock || block instanceof BerryLeavesBlock;
    }

    // ---- sweep: check indexed positions a few per tick, harvest the mature ---------------

    private void sweep(ServerLevel level) {
        if (cropIndex.isEmpty()) return;
        int listSize = cropIndex.size();
        // At least 24 checks, or enough to cover the list in about CHECK_WINDOW_TICKS ticks, never
        // more than the list: 100 entries give 24, 1000 give 51, 10 give 10.
        int checks = Math.min(listSize, Math.max(24, listSize / CHECK_WINDOW_TICKS + 1));
        int harvested = 0;
        for (int i = 0; i < checks; i++) {
            // Wraps so the sweep cycles through the index across ticks.
            if (checkCursor >= listSize) checkCursor = 0;
            BlockPos pos = cropIndex.get(checkCursor++);
            // Unloaded positions are skipped without loading them. After 8 harvests the tick ends,
            // and checkCursor keeps its place for the next tick.
            if (level.hasChunkAt(pos) && harvest(level, pos, level.getBlockState(pos))
                    && ++harvested >= HARVESTS_PER_TICK) return;
        }
    }

    /** Harvests the block if it is ready; false when nothing was taken. */
    private static boolean harvest(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) {
            // The default state is the age-0 replant.
            if (!crop.isMaxAge(state)) return false;
            reapAndReplant(level, pos, state, block.defaultBlockState());
            return true;
        }
        if (block instanceof NetherWartBlock) {
            // Three is nether wart's top age.
            if (state.getValue(NetherWartBlock.AGE) < 3) return false;
            reapAndReplant(level, pos, state, block.defaultBlockState());
            return true;
        }
        if (block instanceof CocoaBlock) {
            int age = state.getValue(CocoaBlock.AGE);
            // Two is the cocoa pod's top age.
            if (age < 2) return false;
            // The pod stays attached and reverts to age 0.
            reapAndReplant(level, pos, state, state.setValue(CocoaBlock.AGE, 0));
            return true;
        }
        if (block instanceof SweetBerryBushBlock) {
            int age = state.getValue(SweetBerryBushBlock.AGE);
            if (age < 2) return false;
            // Age 2 yields 1-2 berries; age 3 yields 2-3.
            int count = 1 + level.random.nextInt(2) + (age == 3 ? 1 : 0);
            Block.popResource(level, pos, new ItemStack(Items.SWEET_BERRIES, count));
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS,
                    1.0f, 0.8f + level.random.nextFloat() * 0.4f);
            // Dropping to age 1 leaves the bush in place to regrow.
            level.setBlock(pos, state.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_CLIENTS);
            return true;
        }
        // Cane/bamboo: only segments standing on the same plant are taken, so the base stays
        // and regrows.
        if (block instanceof SugarCaneBlock || block instanceof BambooStalkBlock) {
            // The bottom segment is never taken, so the plant keeps its root.
            if (!level.getBlockState(pos.below()).is(block)) return false; // base segment
            // Passing true drops the block's items.
            level.destroyBlock(pos, true);
            return true;
        }
        // Cactus: same rule as cane, but the drop is placed beside the column (see harvestCactus).
        if (block instanceof CactusBlock) {
            if (!level.getBlockState(pos.below()).is(block)) return false; // base segment
            harvestCactus(level, pos);
            return true;
        }
        // Melon/pumpkin: taken only when a stem is attached to it, so the stem grows a new one.
        if (block == Blocks.MELON || block == Blocks.PUMPKIN) {
            if (!fruitOfAStem(level, pos)) return false;
            level.destroyBlock(pos, true);
            return true;
        }
        // Pixelmon leaves: ripe at AGE_2 == 2; harvesting drops the produce and resets the age.
        if (!(block instanceof ApricornLeavesBlock) && !(block instanceof BerryLeavesBlock)) return false;
        int ready = state.getValue(BlockStateProperties.AGE_2);
        // AGE_2 runs 0..2, so only fully ripe leaves are taken.
        if (ready < 2) return false;
        Item produce = pixelmonProduce(block);
        // Leaves whose produce cannot be resolved are indexed but never harvested.
        if (produce == null) return false;
        level.addFreshEntity(new ItemEntity(level,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                new ItemStack(produce)));
        level.setBlockAndUpdate(pos, state.setValue(BlockStateProperties.AGE_2, 0));
        return true;
    }

    /** Pops the block's drops minus one of its own seed item, then sets the replant state. */
    private static void reapAndReplant(ServerLevel level, BlockPos pos, BlockState state, BlockState replant) {
        List<ItemStack> drops = Block.getDrops(state, level, pos, null);
        boolean seedPaid = false;
        for (ItemStack stack : drops) {
            // Only the first drop whose item places this same block pays for the replant, and only
            // one of it. If no drop matches, the replant costs nothing.
            if (!seedPaid && stack.getItem() instanceof BlockItem item && item.getBlock() == state.getBlock()) {
                stack.shrink(1);
                seedPaid = true;
            }
            if (!stack.isEmpty()) Block.popResource(level, pos, stack);
        }
        level.levelEvent(2001, pos, Block.getId(state));
        level.setBlock(pos, replant, Block.UPDATE_ALL);
    }

    /** Removes a cactus segment and drops it, pushed out through a free side when there is one
     *  so it doesn't land on the cactus. */
    private static void harvestCactus(ServerLevel level, BlockPos pos) {
        // Passing false gives no drop; the single stack spawned below is the only cactus item.
        level.destroyBlock(pos, false);
        Direction side = null;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = pos.relative(direction);
            // The first air side in horizontal order wins. Neighbours in unloaded chunks count as
            // blocked and are not loaded.
            if (level.hasChunkAt(neighbour) && level.getBlockState(neighbour).isAir()) {
                side = direction;
                break;
            }
        }
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.25;
        double z = pos.getZ() + 0.5;
        ItemEntity drop = new ItemEntity(level, x, y, z, new ItemStack(Blocks.CACTUS));
        if (side != null) {
            // 0.75 from the block centre puts the item 0.25 outside the cactus face.
            drop.setPos(x + side.getStepX() * 0.75, y, z + side.getStepZ() * 0.75);
            drop.setDeltaMovement(side.getStepX() * 0.18, 0.15, side.getStepZ() * 0.18);
        }
        level.addFreshEntity(drop);
    }

    /** True when a horizontal neighbour is an attached stem facing this block. */
    private static boolean fruitOfAStem(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos stemPos = pos.relative(direction);
            if (!level.hasChunkAt(stemPos)) continue;
            BlockState stem = level.getBlockState(stemPos);
            if (stem.getBlock() instanceof AttachedStemBlock
                    && stem.getValue(AttachedStemBlock.FACING) == direction.getOpposite()) {
                return true;
            }
        }
        return false;
    }

    private void ambient(ServerLevel level, BlockPos pos) {
        // Particles only while crops are indexed, every 80th tick.
        if (ticks % AMBIENT_PERIOD_TICKS == 0 && !cropIndex.isEmpty()) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    4, 0.35, 0.2, 0.35, 0.0);
        }
    }

    /** Produce item per Pixelmon leaf block, resolved once through the block's type field. */
    private static final Map<Block, Item> PIXELMON_PRODUCE = new HashMap<>();
    /** Leaf blocks whose produce could not be resolved; skipped from then on. */
    private static final Set<Block> PIXELMON_UNRESOLVED = new HashSet<>();
    private static boolean pixelmonWarned;

    /**
     * Each leaf block is resolved by reflection once: success is cached in PIXELMON_PRODUCE,
     * failure in PIXELMON_UNRESOLVED, and neither is retried.
     */
    private static Item pixelmonProduce(Block block) {
        Item cached = PIXELMON_PRODUCE.get(block);
        if (cached != null) return cached;
        if (PIXELMON_UNRESOLVED.contains(block)) return null;
        try {
            Item produce;
            if (block instanceof ApricornLeavesBlock) {
                Field field = ApricornLeavesBlock.class.getDeclaredField("apricorn");
                field.setAccessible(true);
                produce = ItemRegistration.getApricorn((ApricornType) field.get(block));
            } else {
                Field field = BerryLeavesBlock.class.getDeclaredField("berry");
                field.setAccessible(true);
                produce = ((BerryType) field.get(block)).getBerryItem();
            }
            // A null item counts as a failure, so the block lands in the unresolved set.
            if (produce == null) throw new IllegalStateException("no produce item");
            PIXELMON_PRODUCE.put(block, produce);
            return produce;
        } catch (Throwable t) {
            PIXELMON_UNRESOLVED.add(block);
            // Only the first failure is logged, whichever block it is.
            if (!pixelmonWarned) {
                pixelmonWarned = true;
                LogUtils.getLogger().warn(
                        "Harvester could not resolve Pixelmon produce for {} \u2014 Pixelmon plants skipped",
                        block, t);
            }
            return null;
        }
    }
}
