package com.cylaro.mod.anomalizer;

import com.cylaro.mod.block.CylaRoBlocks;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The console: three blocks tall, the base carrying the block entity that runs
 * the sequence. Every part of the machine opens the menu and takes the whole
 * machine down when broken.
 */
public class AnomalizerBlock extends Block implements EntityBlock {

    /** Which of the console's three blocks this is; its ordinal is the height above the base. */
    public enum Part implements StringRepresentable {
        BASE, MID, TOP;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /** Set while unform clears the machine, so the parts it removes give nothing back. */
    private static boolean unforming;

    public AnomalizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, Part.BASE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The console faces the player; AnomalizerBlockItem has already checked there is room.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide()) AnomalizerStructure.form(level, pos, state.getValue(FACING));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(PART) == Part.BASE ? new AnomalizerBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() || type != CylaRoBlocks.ANOMALIZER_ENTITY.get() ? null
                : (l, pos, s, be) -> ((AnomalizerBlockEntity) be).tick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return use(level, pos, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The base sits PART.ordinal() blocks below any console part.
        if (!state.is(newState.getBlock())) {
            broken(level, pos, pos.below(state.getValue(PART).ordinal()), state.getValue(FACING));
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** Any part, used: the menu of the machine it belongs to. */
    static InteractionResult use(Level level, BlockPos pos, Player player) {
        if (player instanceof ServerPlayer sp) {
            BlockPos base = AnomalizerStructure.findBase(level, pos);
            if (base != null) AnomalizerMenu.open(sp, base);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A part at pos is gone: the rest of the machine goes too. */
    static void broken(Level level, BlockPos pos, BlockPos base, Direction face) {
        if (unforming || base == null || level.isClientSide()) return;
        unforming = true;
        try {
            AnomalizerStructure.unform(level, base, face);
        } finally {
            unforming = false;
        }
    }

    /**
     * Mined by a player who may harvest it (the right tool, not in creative), any part gives one console
     * back; otherwise nothing, as a loot table would have it.
     */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, be, tool);
        Block.popResource(level, pos, new ItemStack(CylaRoBlocks.ANOMALIZER_ITEM.get()));
    }

    /** The machine a capsule or pipe at pos belonged to, now that pos is cleared. */
    static void partBroken(Level level, BlockPos pos) {
        BlockPos base = unforming ? null : AnomalizerStructure.findBase(level, pos);
        if (base != null) broken(level, pos, base, level.getBlockState(base).getValue(FACING));
    }
}
