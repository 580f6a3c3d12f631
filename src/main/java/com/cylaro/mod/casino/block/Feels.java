package com.cylaro.mod.casino.block;

import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The named materials a Casino block may pick in the block-list file: strength, sound and
 * whether it needs the right tool to drop. A name that is not here stops the build.
 */
final class Feels {

    /**
     * The one-argument strength uses the same value for hardness and blast resistance, so cloth is
     * 0.8 for both.
     */
    private static final Map<String, UnaryOperator<BlockBehaviour.Properties>> BY_NAME = Map.of(
            "stone", p -> p.strength(1.5f, 6.0f).sound(SoundType.STONE).requiresCorrectToolForDrops(),
            "gold", p -> p.strength(3.0f, 6.0f).sound(SoundType.METAL).requiresCorrectToolForDrops(),
            "cloth", p -> p.strength(0.8f).sound(SoundType.WOOL),
            "glass", p -> p.strength(0.3f).sound(SoundType.GLASS),
            "wood", p -> p.strength(2.0f, 3.0f).sound(SoundType.WOOD),
            "brass", p -> p.strength(2.0f, 6.0f).sound(SoundType.METAL)
    );

    private Feels() {
    }

    /** Whether {@link #give} knows this name. */
    static boolean known(String name) {
        // Lets callers check a name up front, since give() throws on unknown names.
        return BY_NAME.containsKey(name);
    }

    static BlockBehaviour.Properties give(String name, BlockBehaviour.Properties p) {
        UnaryOperator<BlockBehaviour.Properties> feel = BY_NAME.get(name);
        // An unknown name fails the build instead of quietly falling back to some default.
        if (feel == null) {
            throw new IllegalStateException("No such feel for a casino block: " + name);
        }
        return feel.apply(p);
    }
}
