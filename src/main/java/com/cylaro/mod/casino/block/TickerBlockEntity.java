package com.cylaro.mod.casino.block;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.game.TickerText;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity of a jackpot ticker: the progressive pot, as the tape's cells spell it.
 */
public final class TickerBlockEntity extends BlockEntity {

    /** Cells across the tape: the dollar sign and up to seven digits. */
    public static final int PLACES = 8;

    public TickerBlockEntity(BlockPos pos, BlockState state) {
        super(CasinoBlocks.TICKER.get(), pos, state);
    }

    /** The tape's cells, low cell rightmost, as {@link TickerText#written} spells the pot; $0 while no casino runs. */
    public int[] cells() {
        CasinoHooks.Server casino = CasinoHooks.SERVER;
        return TickerText.written(casino == null ? 0 : casino.jackpot(), PLACES);
    }
}
