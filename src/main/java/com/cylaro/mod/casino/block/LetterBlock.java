package com.cylaro.mod.casino.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A sign letter that sits flat against a block face.
 *
 * <p>Right-click steps to the next glyph; sneak-right-click steps back. Which glyph is showing is
 * the {@code glyph} property.
 */
public final class LetterBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final IntegerProperty glyph;
    private final int glyphs;

    public LetterBlock(BlockBehaviour.Properties p, int glyphs) {
        // counted() runs before the super constructor, so createBlockStateDefinition can read the
        // glyph count from MAKING.
        super(counted(p, glyphs));
        this.glyphs = glyphs;
        // The property exists only once super has built the state definition, so it is fetched by
        // name after that.
        this.glyph = (IntegerProperty) getStateDefinition().getProperty("glyph");
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(glyph, 0));
    }

    // The base class builds its state definition inside its own constructor, which is the only
    // moment getStateDefinition() exists — so the property's shape has to be known before that.
    private static final ThreadLocal<Integer> MAKING = new ThreadLocal<>();

    private static BlockBehaviour.Properties counted(BlockBehaviour.Properties p, int glyphs) {
        MAKING.set(glyphs);
        return p;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Range is 0 to glyphs - 1. Creating the property rejects a maximum not above zero, so a
        // letter needs at least two glyphs. MAKING is not cleared afterwards.
        b.add(FACING, IntegerProperty.create("glyph", 0, MAKING.get() - 1));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction face = ctx.getClickedFace();
        // On a wall the letter faces out from it; on a floor or ceiling it faces the placer.
        return defaultBlockState().setValue(FACING,
                face.getAxis().isHorizontal() ? face : ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only the server changes the state. The client sees the new glyph through the block
        // update.
        if (!level.isClientSide()) {
            // floorMod wraps both ways. With 10 glyphs, stepping back from 0 gives 9, and stepping
            // on from 9 gives 0.
            int next = Math.floorMod(state.getValue(glyph) + (player.isShiftKeyDown() ? -1 : 1), glyphs);
            level.setBlock(pos, state.setValue(glyph, next), Block.UPDATE_ALL);
        }
        // Reports success on both sides so the client shows the interaction while the server does
        // the change.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // A 1/16-thick plate at the back of the block, turned for each horizontal facing.
            SHAPES.put(d, TrimBlock.turned(new double[]{0, 0, 15, 16, 16, 16}, d));
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }
}
