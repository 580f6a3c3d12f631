package com.cylaro.mod.casino.station;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.block.CasinoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity on a station's origin block.
 *
 * <p>
 * It tells the casino when the station is loaded and when it is removed.
 */
public final class StationBlockEntity extends BlockEntity {
	public StationBlockEntity(BlockPos pos, BlockState state) {
		super(CasinoBlocks.STATION.get(), pos, state);
	}

	/**
	 * @return the kind of station it is, from its block.
	 */
	public StationKind kind() {
		// This assumes the block is a StationBlock; any other block throws ClassCastException.
		return ((StationBlock) this.getBlockState().getBlock()).kind();
	}

	/**
	 * @return where the station stands and how far it is turned.
	 */
	public Place place() {
		return ((StationBlock) this.getBlockState().getBlock()).place(this.worldPosition, this.getBlockState());
	}

	@Override
	public void onLoad() {
		super.onLoad();
		CasinoHooks.Server casino = CasinoHooks.SERVER;
		// Server only. StationBlock.onPlace also reports the origin, so the same position may be
		// reported twice.
		if (casino != null && this.level instanceof ServerLevel server)
			casino.loaded(server, this.worldPosition);
	}

	@Override
	public void setRemoved() {
		// This also runs when the chunk unloads, so gone covers unloading as well as breaking.
		super.setRemoved();
		CasinoHooks.Server casino = CasinoHooks.SERVER;
		if (casino != null && this.level instanceof ServerLevel server)
			casino.gone(server, this.worldPosition);
	}
}
