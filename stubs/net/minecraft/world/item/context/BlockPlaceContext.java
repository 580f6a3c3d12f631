// Stand-in for Minecraft (host): where and how a held block is being placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;
    /** Decided once, as the game does: the placed block must not move the position setPlacedBy is given. */
    private final BlockPos clicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player;
        this.stack = stack;
        this.hit = hit;
        BlockPos pos = hit.getBlockPos();
        this.clicked = getLevel().getBlockState(pos).canBeReplaced() ? pos : pos.relative(hit.getDirection());
    }

    public Level getLevel() { return player.level(); }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return stack; }
    public Direction getClickedFace() { return hit.getDirection(); }
    public Direction getHorizontalDirection() { return player.getDirection(); }

    /** The clicked block when it can be replaced (grass, air), else the block on the clicked face. */
    public BlockPos getClickedPos() {
        return clicked;
    }
}
