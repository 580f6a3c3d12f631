/*
 * Gives the capsule glass its LEVEL property: bottom, middle or top layer. The form step sets that
 * value, and the shared part behaviour supplies use, removal and drops.
 */
package com.cylaro.mod.anomalizer;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** The glass of the capsule; only ever placed by {@link AnomalizerStructure#form}. */
public class AnomalizerCapsuleBlock extends AnomalizerPartBlock {

    /** Which layer of the capsule this block is. */
    public enum Segment implements StringRepresentable {
        /**
         * The serialized names are these constants in lower case, so renaming a constant changes
         * the saved block state.
         */
        BOTTOM, MIDDLE, TOP;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Named "level", so saved states and block-state files refer to this property by that name.
     */
    public static final EnumProperty<Segment> LEVEL = EnumProperty.create("level", Segment.class);

    public AnomalizerCapsuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A default is needed for a bare state; form replaces it with the real layer.
        registerDefaultState(stateDefinition.any().setValue(LEVEL, Segment.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
