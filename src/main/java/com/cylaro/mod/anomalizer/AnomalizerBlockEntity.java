package com.cylaro.mod.anomalizer;

import com.cylaro.mod.block.CylaRoBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The console's base. It runs the sequence: the Pokémon, as coloured light,
 * goes up the riser, along the pipe and down into the capsule, which fills;
 * then the outcome is told.
 */
public class AnomalizerBlockEntity extends BlockEntity {

    /** Ticks along the pipe, then ticks filling the capsule. */
    private static final int POUR = 40;
    private static final int FILL = 40;

    private int color = TypeColors.blend(List.of());
    private List<String> types = List.of();
    private ServerPlayer player;
    private AnomalizerAttempt.Result result;
    private int tick;

    public AnomalizerBlockEntity(BlockPos pos, BlockState state) {
        super(CylaRoBlocks.ANOMALIZER_ENTITY.get(), pos, state);
    }

    /** The capsule takes the colour of what goes in; a sequence already running keeps its own. */
    public void stageColor(List<String> types) {
        if (result == null) this.color = TypeColors.blend(types);
    }

    /** Run the sequence for a roll already made; the result is delivered when it ends. */
    public void begin(ServerPlayer player, CompoundTag snapshot, List<String> types, AnomalizerAttempt.Result result) {
        // One sequence at a time: a pull while another runs is answered at once.
        if (this.result != null || !(level instanceof ServerLevel)) {
            AnomalizerHooks.deliver(player, result);
            return;
        }
        this.player = player;
        this.types = types;
        this.result = result;
        this.tick = 0;
    }

    /** Server tick, from AnomalizerBlock's ticker. */
    void tick() {
        if (result == null) return;
        Direction face = getBlockState().getValue(AnomalizerBlock.FACING);
        Vec3 at;
        int rgb = color;
        if (tick < POUR) {
            // Along the pipe, each puff in the colour of one of its types in turn.
            at = AnomalizerStructure.pipeStart(worldPosition, face)
                    .lerp(AnomalizerStructure.pipeEnd(worldPosition, face), tick / (double) POUR);
            if (!types.isEmpty()) rgb = TypeColors.color(types.get(tick / 4 % types.size()));
        } else {
            // The capsule fills from its floor to its inner height.
            at = AnomalizerStructure.tankCenter(worldPosition, face)
                    .add(0, AnomalizerStructure.tankInnerHeight() * (tick - POUR) / FILL, 0);
        }
        ((ServerLevel) level).sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF000000 | rgb),
                at.x, at.y, at.z, 4, 0.2, 0.05, 0.2, 0);
        if (++tick > POUR + FILL) finish();
    }

    private void finish() {
        AnomalizerAttempt.Result done = result;
        result = null;
        AnomalizerHooks.deliver(player, done);
        player = null;
    }

    @Override
    public void setRemoved() {
        // Broken or unloaded mid-sequence: the roll is already made, so the player still hears it.
        if (result != null) finish();
        super.setRemoved();
    }
}
