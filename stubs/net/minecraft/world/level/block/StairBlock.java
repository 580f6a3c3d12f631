// Stand-in for Minecraft (host): stairs (the base state is not kept); a plain block here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class StairBlock extends Block {
    public StairBlock(BlockState base, BlockBehaviour.Properties properties) {
        super(properties);
    }
}
