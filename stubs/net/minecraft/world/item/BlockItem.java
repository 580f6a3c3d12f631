// Stand-in for Minecraft (host): an item that places its block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() { return block; }

    /** Placement as the game does it: state for placement, set it, then setPlacedBy; spends one unless instabuild. */
    public InteractionResult place(BlockPlaceContext ctx) {
        BlockState state = block.getStateForPlacement(ctx);
        Level level = ctx.getLevel();
        if (state == null || !level.setBlock(ctx.getClickedPos(), state, 11)) return InteractionResult.FAIL;
        Player player = ctx.getPlayer();
        block.setPlacedBy(level, ctx.getClickedPos(), state, player, ctx.getItemInHand());
        if (player == null || !player.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
