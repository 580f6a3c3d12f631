package com.cylaro.mod.pasture;

import com.cylaro.mod.network.msg.S2C_PastureViewPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A pasture stall: two blocks high, its base below and its roof above. Only the base carries the
 * {@link PastureBlockEntity}; the grazing field lies beside the stall on the side it faces.
 */
public class PastureBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public PastureBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    public static Direction facingOf(BlockState state) {
        return state.getValue(FACING);
    }

    /** The base of the stall {@code pos} belongs to: the roof is one block above its base. */
    public static BlockPos baseOf(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof PastureBlock && state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /**
     * The centre of a field of this size: size + 1 blocks out from the base's centre on its facing
     * side, so the field starts right in front of the stall. Radius 27 reaches 55 blocks out, well
     * inside the ±7 chunks the overlap scan covers.
     */
    public static Vec3 paddockCenter(BlockPos base, Direction facing, int size) {
        return Vec3.atCenterOf(base).add(facing.getStepX() * (size + 1.0), 0, facing.getStepZ() * (size + 1.0));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // It faces the way the player looks, as PastureField judged the placement; the roof needs room.
        BlockPos top = context.getClickedPos().above();
        Level level = context.getLevel();
        if (level.isOutsideBuildHeight(top) || !level.getBlockState(top).canBeReplaced()) return null;
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), UPDATE_ALL);
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof PastureBlockEntity be) {
            be.setOwner(player.getUUID(), player.getGameProfile().getName());
        }
    }

    /** A stall still holding Pokémon stays up: their owners may be offline, so nowhere could take them. */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        if (level instanceof ServerLevel server && server.getBlockEntity(baseOf(server, pos)) instanceof PastureBlockEntity be
                && !be.entries().isEmpty()) {
            player.displayClientMessage(Component.literal("§cThis pasture still holds " + be.entries().size()
                    + " Pokémon §7— take them out first."), false);
            return false;
        }
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock())) {
            // The other half goes with it; flag 35 keeps it from dropping a second stall.
            BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            if (level.getBlockState(other).is(this)) level.setBlock(other, Blocks.AIR.defaultBlockState(), 35);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** Right-click on any part opens the pasture: the view is sent to the player's screen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer viewer
                && server.getBlockEntity(baseOf(server, pos)) instanceof PastureBlockEntity be) {
            viewer.connection.send(new S2C_PastureViewPacket(PastureView.of(be, viewer)));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new PastureBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : (l, pos, s, be) -> PastureBlockEntity.serverTick(l, pos, s, (PastureBlockEntity) be);
    }
}
