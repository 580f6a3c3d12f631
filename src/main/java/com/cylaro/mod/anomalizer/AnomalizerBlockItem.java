/*
 * Places the console block only after AnomalizerStructure.canForm approves the spot for the facing
 * the console will get. If it does not, the player sees a message on the action bar and nothing is
 * placed. Otherwise normal placement follows, and the console's setPlacedBy forms the rest.
 */
package com.cylaro.mod.anomalizer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** The console's item; it is placed only where the whole machine fits. */
public class AnomalizerBlockItem extends BlockItem {

    public AnomalizerBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * The check runs before any block is set, so a refused spot leaves the world untouched.
     */
    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The same facing AnomalizerBlock.getStateForPlacement gives the console.
        if (!AnomalizerStructure.canForm(context.getLevel(), context.getClickedPos(),
                context.getHorizontalDirection().getOpposite())) {
            // Placement can come without a player, and then nothing is shown.
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.literal("§cNo room for the Anomalizer here."), true);
            }
            // FAIL rather than PASS, so the use ends here.
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }
}
