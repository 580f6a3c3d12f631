package com.cylaro.mod.casino.block;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.game.TickerText;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity of a jackpot ticker: the progressive pot, as the tape's cells spell it. The
 * server keeps it up with the casino's pot and sends each change to the players watching.
 */
public final class TickerBlockEntity extends BlockEntity {

    /** Cells across the tape: the dollar sign and up to seven digits. */
    public static final int PLACES = 8;

    /** The pot the tape shows; $0 while no casino runs. */
    private long pot;

    public TickerBlockEntity(BlockPos pos, BlockState state) {
        super(CasinoBlocks.TICKER.get(), pos, state);
    }

    /** The tape's cells, low cell rightmost, as {@link TickerText#written} spells the pot. */
    public int[] cells() {
        return TickerText.written(pot, PLACES);
    }

    /** Server side, every tick: a pot other than the one shown is taken up and sent to the watchers. */
    static void serverTick(Level level, BlockPos pos, BlockState state, TickerBlockEntity ticker) {
        CasinoHooks.Server casino = CasinoHooks.SERVER;
        long now = casino == null ? 0 : casino.jackpot();
        if (now == ticker.pot) return;
        ticker.pot = now;
        ticker.setChanged();
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("pot", pot);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        pot = tag.getLong("pot");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
