// Stand-in for the Pokémon mod (host): a berry tree's leaves, ripening through age 0..2.
package com.pixelmonmod.pixelmon.blocks;

import com.pixelmonmod.pixelmon.enums.BerryType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Nothing here raises the age or yields a berry, unlike the mod's berry trees, which ripen over
 * time.
 */
public class BerryLeavesBlock extends Block {
    private final BerryType berry;

    public BerryLeavesBlock(BlockBehaviour.Properties properties, BerryType berry) {
        super(properties);
        this.berry = berry;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.AGE_2);
    }
}
