package com.cylaro.mod.casino.station;

import com.cylaro.mod.casino.CasinoHooks;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A station made of as many blocks as its kind has cells, laid out from the
 * facing. Each block is one part; part 0 is the station's origin.
 *
 * <p>
 * A station takes its shapes from its kind rather than from a block model.
 */
public final class StationBlock extends Block implements EntityBlock {
	/** The station's tier. */
	public enum Tier implements StringRepresentable {
		MAIN,

		HIGH;

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** which way the station faces */
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	/** the station's tier */
	public static final EnumProperty<Tier> TIER = EnumProperty.create("tier", Tier.class);
	private static final String PART = "part";

	/**
	 * The kind being built; createBlockStateDefinition runs inside Block's
	 * constructor, before {@link #kind} is set.
	 */
	private static final ThreadLocal<StationKind> MAKING = new ThreadLocal<>();

	private final StationKind kind;
	private final IntegerProperty part;
	/** Precomputed: one shape per part per quarter-turn. */
	private final VoxelShape[][] shapes = new VoxelShape[4][];

	/**
	 * Make a station of this kind.
	 *
	 * @param properties the block's properties; only part 0 gives off the kind's light
	 * @return the station
	 */
	public static StationBlock of(StationKind kind, BlockBehaviour.Properties properties) {
		// createBlockStateDefinition reads this during super(...), so it must be set first. The
		// finally clears it even if construction throws, so no stale kind is left on the thread.
		MAKING.set(kind);
		try {
			// The light function is built before the block exists, so it finds the part property
			// by name rather than through this.part.
			return new StationBlock(kind, properties.lightLevel(state -> part(state) == 0 ? kind.light() : 0));
		} finally {
			MAKING.remove();
		}
	}

	/**
	 * Make the station of this kind; used through
	 * {@link #of(StationKind, Properties)}.
	 */
	private StationBlock(StationKind kind, BlockBehaviour.Properties properties) {
		super(properties);
		this.kind = kind;
		// Each kind makes its own part property with range 0 to parts - 1, so it is fetched back
		// here rather than kept static.
		this.part = (IntegerProperty) this.getStateDefinition().getProperty(PART);

		// -- one shape per part for each of the four facings
		for (int q = 0; q < 4; q++) {
			// Indexed [quarters][part]. This relies on StationKind having one shape list per cell.
			this.shapes[q] = new VoxelShape[kind.parts()];
			for (int part = 0; part < kind.parts(); part++) {
				VoxelShape shape = Shapes.empty();
				for (double[] box : kind.shapes().get(part)) {
					double[] b = turned(box, q);
					shape = Shapes.or(shape, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
				}
				this.shapes[q][part] = shape.optimize();
			}
		}
		//@formatter:off
		this.registerDefaultState(this.stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(TIER, Tier.MAIN)
				.setValue(part, 0));
		//@formatter:on
	}

	/** @return a box, in sixteenths of a block, turned by the given quarters. */
	public static double[] turned(double[] box, int quarters) {
		double x0 = box[0];
		double z0 = box[2];
		double x1 = box[3];
		double z1 = box[5];
		// A quarter turn sends x to 16 - z and z to x, matching Place.cell. For example, the box
		// {0, 0, 0, 16, 8, 4} along the north edge becomes {12, 0, 0, 16, 8, 16} along the east
		// edge; min and max stay in order.
		for (int i = 0; i < Math.floorMod(quarters, 4); i++) {
			// -- a quarter turn about the block's centre
			double fromX0 = x0;
			double fromX1 = x1;
			x0 = 16 - z1;
			x1 = 16 - z0;
			z0 = fromX0;
			z1 = fromX1;
		}
		return new double[] { x0, box[1], z0, x1, box[4], z1 };
	}

	/**
	 * The part of this station it is
	 *
	 * @return the part the station state is talking about; read without its kind in reach.
	 */
	private static int part(BlockState state) {
		for (Property<?> property : state.getProperties())
			if (property.getName().equals(PART))
				return (Integer) state.getValue(property);
		// A state without the property counts as the origin.
		return 0;
	}

	/**
	 * @return a facing as a number of right-angle turns from north
	 */
	public static int quarters(Direction facing) {
		// NORTH gives 0, EAST 1, SOUTH 2 and WEST 3, the same turn direction as Place.
		return Math.floorMod(facing.get2DDataValue() - Direction.NORTH.get2DDataValue(), 4);
	}

	/** The kind of station this block is. */
	public StationKind kind() {
		return this.kind;
	}

	/**
	 * @param state the station state in question
	 * @return if this station state is of the high tier
	 */
	public static boolean high(BlockState state) {
		return state.getValue(TIER) == Tier.HIGH;
	}

	/**
	 * Work out where this station stands, from any of its blocks.
	 *
	 * @param pos      a block the station is made of
	 * @param state    its current state
	 * @return the station's origin in the world, and how far it is turned
	 */
	public Place place(BlockPos pos, BlockState state) {
		int quarters = quarters(state.getValue(FACING));
		// The part's model cell, turned to the facing, is the step from the origin to this block,
		// so subtracting it finds the origin. For example, facing east, a part at cell {1, 0, 0}
		// sitting at (11, 64, 20) gives origin (11, 64, 19).
		int[] turned = new Place(0, 0, 0, quarters).cell(this.kind.cells().get(state.getValue(this.part)));
		return new Place(pos.getX() - turned[0], pos.getY() - turned[1], pos.getZ() - turned[2], quarters);
	}

	/** A world cell as the place it is. */
	private static BlockPos at(int[] cell) {
		return new BlockPos(cell[0], cell[1], cell[2]);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		//@formatter:off
		builder.add(
				FACING,
				TIER,
				IntegerProperty.create(PART, 0, MAKING.get().parts() - 1));
		//@formatter:on
	}

	/**
	 * Places the station only if every one of its other cells can be replaced.
	 *
	 * @param context the placement context.
	 * @return the block state after placement
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// -- The station faces the player
		Direction facing = context.getHorizontalDirection().getOpposite();
		BlockPos first = context.getClickedPos();
		// The clicked block becomes the origin. Only the other cells are checked here, and
		// returning null refuses the placement.
		Place place = new Place(first.getX(), first.getY(), first.getZ(), quarters(facing));
		Level level = context.getLevel();
		for (int p = 1; p < this.kind.parts(); p++) {
			BlockPos cell = at(place.cell(this.kind.cells().get(p)));
			if (level.isOutsideBuildHeight(cell) || !level.getBlockState(cell).canBeReplaced())
				return null;
		}
		return this.defaultBlockState().setValue(FACING, facing);
	}

	/**
	 * Once the block is placed, we need to place all the parts of the station.
	 */
	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		// Parts are placed on the server only; flag 3 sends them to clients.
		if (level.isClientSide)
			return;
		Place place = this.place(pos, state);
		for (int part = 1; part < this.kind.parts(); part++)
			level.setBlock(at(place.cell(this.kind.cells().get(part))), state.setValue(this.part, part), Block.UPDATE_ALL);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
		super.onPlace(state, level, pos, oldState, moved);
		CasinoHooks.Server casino = CasinoHooks.SERVER;
		// Only the origin reports, and only when the block itself is new rather than a state
		// change of the same block. The block entity's onLoad reports too, so loaded may hear the
		// same position twice.
		if (casino != null && level instanceof ServerLevel server)
			if (part(state) == 0 && !state.is(oldState.getBlock()))
				casino.loaded(server, pos);
	}

	/**
	 * To break the station, we need to break all the parts of the station.
	 */
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
		// A change to another state of this same block keeps the station standing.
		if (!state.is(newState.getBlock())) {
			Place place = this.place(pos, state);
			for (int part = 0; part < this.kind.parts(); part++) {
				BlockPos cell = at(place.cell(this.kind.cells().get(part)));
				// Cells already cleared or holding something else are skipped, which ends the
				// chain of onRemove calls that each cleared part starts. Flag 35 suppresses drops,
				// so only the broken block drops anything.
				if (!cell.equals(pos) && level.getBlockState(cell).is(this))
					level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
			}
		}
		super.onRemove(state, level, pos, newState, moved);
	}

	/**
	 * Use a station from any of its parts: the casino is told the station's origin
	 * and where the block was hit.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		CasinoHooks.Server casino = CasinoHooks.SERVER;
		if (!level.isClientSide && casino != null && player instanceof ServerPlayer sitter) {
			Place place = this.place(pos, state);
			// The casino always gets the origin, whichever part was hit; the hit point is in world
			// coordinates.
			casino.clicked(sitter, (ServerLevel) level, new BlockPos(place.x(), place.y(), place.z()), hit.getLocation());
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The part value always fits the shapes array because its property range comes from the
		// same kind.
		return this.shapes[quarters(state.getValue(FACING))][state.getValue(this.part)];
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// -- only the origin part carries a block entity
		return state.getValue(this.part) == 0 ? new StationBlockEntity(pos, state) : null;
	}
}
