// Stand-in for Minecraft (host): a level keeping block states, block entities and entities; sounds and effects are recorded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Every chunk sits in an in-memory map and every entity in one list, so reads never load or
 * generate anything. Unlike the game, the build height is fixed at -64 to 320 for every dimension,
 * fluids are always empty, and a position outside the build height or in a chunk never touched
 * reads as plain air rather than void air.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension")),
            ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Sounds, particles and level events, in the order they happened (nothing is played). */
    public final List<Effect> effects = new ArrayList<>();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime, dayTime;
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public record Effect(String kind, Object what, double x, double y, double z) {}

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    /** The registries' lookup; the stand-in's registries are static, so one lookup serves. */
    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Scoreboard getScoreboard() {
        return getServer().getScoreboard();
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Every chunk is held in memory, so every position inside the build height is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    /**
     * Always true, even for chunks getChunk has never made, unlike the game, which answers only
     * for loaded chunks; such places still read as air.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /** The chunk at chunk coordinates x, z (made empty on first use). */
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk());
    }

    private LevelChunk chunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null || isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /**
     * Sets a state as the game does: the old state's onRemove, the new state's onPlace, the block
     * entity made (or given the new state) for an EntityBlock, then neighbours' updateShape unless
     * {@link Block#UPDATE_KNOWN_SHAPE}; a neighbour whose shape turns to air is destroyed.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = chunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) return false;
        old.onRemove(this, pos, state, false);
        if (!chunk.getBlockState(pos).is(state.getBlock())) return false;
        state.onPlace(this, pos, old, false);
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity be = chunk.getBlockEntities().get(pos);
            if (be == null) {
                be = block.newBlockEntity(pos, state);
                if (be != null) addBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateDepth < 512) {
            updateDepth++;
            try {
                for (Direction d : Direction.values()) {
                    BlockPos at = pos.relative(d);
                    BlockState there = getBlockState(at);
                    BlockState updated = there.updateShape(d.getOpposite(), state, this, at, pos);
                    // A neighbour left with nothing to stand on breaks, dropping what it drops.
                    if (updated == there) continue;
                    if (updated.isAir()) destroyBlock(at, true);
                    else setBlock(at, updated, flags & ~(1 | Block.UPDATE_SUPPRESS_DROPS));
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Breaks the block: its drops (if asked) pop out, then it becomes air. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        if (drop && this instanceof ServerLevel server)
            for (var stack : Block.getDrops(state, server, pos, getBlockEntity(pos))) Block.popResource(this, pos, stack);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Watching players are sent the block entity's update packet; in the stand-in every player in the level watches. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        BlockEntity be = getBlockEntity(pos);
        Object packet = be == null ? null : be.getUpdatePacket();
        if (packet != null && getServer() != null)
            for (ServerPlayer p : getServer().getPlayerList().getPlayers()) if (p.level() == this) p.connection.send(packet);
    }

    /**
     * Always empty: no position holds water or lava here, unlike the game, which keeps fluid
     * states in its chunks.
     */
    public FluidState getFluidState(BlockPos pos) {
        return FluidState.EMPTY;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    private void addBlockEntity(BlockEntity be) {
        be.setLevel(this);
        chunkAt(be.getBlockPos()).getBlockEntities().put(be.getBlockPos(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = chunkAt(pos).getBlockEntities().remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Every block entity in the level (a copy, so tickers may change the level). */
    protected List<BlockEntity> blockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk c : chunks.values()) all.addAll(c.getBlockEntities().values());
        return all;
    }

    /** Adds an entity unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** The level's entities, removed ones left out (a copy). */
    protected List<Entity> entities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities())
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Entity e : entities())
            if (e instanceof Player p && p.getUUID().equals(id)) return p;
        return null;
    }

    /** Traces from → to through the blocks on the way, stopping at the first collision box. */
    public BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy),
                tdz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        // fraction of the way at which the trace next crosses an x, y or z cell wall
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        while (true) {
            BlockHitResult hit = clipCell(new BlockPos(x, y, z), from, to, c.collisionContext());
            if (hit != null) return hit;
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx += tdx; } else if (t == ty) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        return BlockHitResult.miss(to, facing(-dx, -dy, -dz),
                new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    private BlockHitResult clipCell(BlockPos pos, Vec3 from, Vec3 to, CollisionContext ctx) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return null;
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB local : state.getCollisionShape(this, pos, ctx).toAabbs()) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            Vec3 p = box.clip(from, to).orElse(null);
            if (p != null && (best == null || from.distanceToSqr(p) < from.distanceToSqr(best))) {
                best = p;
                bestBox = box;
            }
        }
        if (best == null) return null;
        double e = 1.0E-7;
        Direction face = Math.abs(best.x - bestBox.minX) < e ? Direction.WEST : Math.abs(best.x - bestBox.maxX) < e ? Direction.EAST
                : Math.abs(best.y - bestBox.minY) < e ? Direction.DOWN : Math.abs(best.y - bestBox.maxY) < e ? Direction.UP
                : Math.abs(best.z - bestBox.minZ) < e ? Direction.NORTH : Math.abs(best.z - bestBox.maxZ) < e ? Direction.SOUTH
                : facing(from.x - to.x, from.y - to.y, from.z - to.z);
        return new BlockHitResult(best, face, pos, false);
    }

    /** The direction nearest to (x, y, z). */
    private static Direction facing(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x < 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return y < 0 ? Direction.DOWN : Direction.UP;
        return z < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        effects.add(new Effect("sound", sound, x, y, z));
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        effects.add(new Effect("event " + type + ":" + data, null, pos.getX(), pos.getY(), pos.getZ()));
    }
}
