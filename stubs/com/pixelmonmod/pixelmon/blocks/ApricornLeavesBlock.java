// Stand-in for the Pokémon mod (host): apricorn leaves, ripening through age 0..2.
package com.pixelmonmod.pixelmon.blocks;

import com.pixelmonmod.pixelmon.enums.items.ApricornType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Nothing here raises the age or yields an apricorn, unlike the mod's leaves, which ripen over
 * time.
 */
public class ApricornLeavesBlock extends Block {
    private final ApricornType apricorn;

    public ApricornLeavesBlock(BlockBehaviour.Properties properties, ApricornType apricorn) {
        super(properties);
        this.apricorn = apricorn;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.AGE_2);
    }
}
