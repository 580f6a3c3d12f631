package com.cylaro.mod.casino.block;

import com.cylaro.mod.casino.station.StationBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A flat trim against a block face. Like a letter, it faces out from the wall it is put on, or
 * the placer when put on a floor or ceiling. The blocks that share this placement build on it.
 */
public class TrimBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    // A 1/16-thick plate at the back of the block, drawn facing north.
    private static final double[] PLATE = {0, 0, 15, 16, 16, 16};

    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public TrimBlock(BlockBehaviour.Properties p) {
        this(p, PLATE);
    }

    /** A box drawn facing north, in sixteenths; null is a full cube. */
    protected TrimBlock(BlockBehaviour.Properties p, double[] box) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        for (Direction d : Direction.Plane.HORIZONTAL) {
            shapes.put(d, box == null ? Shapes.block() : turned(box, d));
        }
    }

    /**
     * A box in sixteenths drawn for NORTH, turned a quarter clockwise per step for EAST, SOUTH and
     * WEST, the way {@link StationBlock} turns its cells.
     */
    public static VoxelShape turned(double[] box, Direction d) {
        double[] t = StationBlock.turned(box, StationBlock.quarters(d));
        return Block.box(t[0], t[1], t[2], t[3], t[4], t[5]);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction face = ctx.getClickedFace();
        return defaultBlockState().setValue(FACING,
                face.getAxis().isHorizontal() ? face : ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }
}
