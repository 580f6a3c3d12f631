// Stand-in for Minecraft (host): the server's level; ticks block entities and does a player's clicks on blocks.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(this);

    /** The server's overworld. */
    public ServerLevel(MinecraftServer server) {
        super(OVERWORLD, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities())
            if (e.getUUID().equals(id)) return e;
        return null;
    }

    public void sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        effects.add(new Effect("particle x" + count, type, x, y, z));
    }

    public void sendParticles(ServerPlayer to, ParticleOptions type, boolean longDistance, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        effects.add(new Effect("particle x" + count + " to " + to.getName().getString(), type, x, y, z));
    }

    /** One game tick: the clock moves on, every entity ticks and every block entity's ticker runs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : entities()) if (!e.isRemoved()) e.tick();
        for (BlockEntity be : blockEntities()) {
            BlockState state = be.getBlockState();
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- a player's hand on blocks, as the game does it ----

    private static BlockHitResult hitOn(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5),
                face, pos, false);
    }

    /**
     * Right-click on the {@code face} of the block at {@code pos}: posts RightClickBlock; unless it
     * is cancelled, the block's use runs (main hand, not sneaking with an item), then a held block
     * item is placed.
     */
    public InteractionResult useBlock(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        BlockHitResult hit = hitOn(pos, face);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)).isCanceled())
            return InteractionResult.FAIL;
        ItemStack stack = player.getItemInHand(hand);
        if (hand == InteractionHand.MAIN_HAND && !(player.isShiftKeyDown() && !stack.isEmpty())) {
            InteractionResult used = getBlockState(pos).useWithoutItem(this, player, hit);
            if (used.consumesAction()) return used;
        }
        return placeBlock(player, hand, pos, face);
    }

    /** Right-click in the air: the held item's use; what it returns is put back in the hand. */
    public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> used = stack.getItem().use(this, player, hand);
        player.setItemInHand(hand, used.object());
        return used.result();
    }

    /** Right-click on an entity: a living one is offered to the held item's interactLivingEntity. */
    public InteractionResult interactOn(ServerPlayer player, InteractionHand hand, Entity target) {
        ItemStack stack = player.getItemInHand(hand);
        return target instanceof LivingEntity living && !stack.isEmpty()
                ? stack.getItem().interactLivingEntity(stack, player, living, hand) : InteractionResult.PASS;
    }

    /** Places the block item held in {@code hand} against the {@code face} of the block at {@code pos}. */
    public InteractionResult placeBlock(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hitOn(pos, face));
        BlockPos at = context.getClickedPos();
        if (isOutsideBuildHeight(at) || !getBlockState(at).canBeReplaced()) return InteractionResult.FAIL;
        return item.place(context);
    }

    /**
     * A player breaks the block at {@code pos}: the block's onDestroyedByPlayer, then, unless instabuild or
     * without the tool the block needs, its playerDestroy drops it.
     */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity be = getBlockEntity(pos);
        boolean harvest = !player.getAbilities().instabuild && player.hasCorrectToolForDrops(state);
        if (!state.getBlock().onDestroyedByPlayer(state, this, pos, player, harvest, getFluidState(pos))) return false;
        levelEvent(2001, pos, Block.getId(state));
        if (harvest) state.getBlock().playerDestroy(this, player, pos, state, be, player.getItemInHand(InteractionHand.MAIN_HAND));
        return true;
    }
}
