/*
 * A mega stone that works only on a Pokemon whose current form name equals requiredForm, ignoring
 * case. On a match, the parent's interaction runs unchanged.
 */
package com.cylaro.mod.mega;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.items.HeldItemInteractionResult;
import com.pixelmonmod.pixelmon.items.heldItems.MegaStoneItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class VolcanicMegaStoneItem extends MegaStoneItem {
    private final String requiredForm;

    public VolcanicMegaStoneItem(String spec, String defaultForm, String requiredForm) {
        super(spec, defaultForm);
        this.requiredForm = requiredForm;
    }

    /**
     * On a mismatch it returns FAILURE_AND_RETAIN without calling the parent. For example, a
     * requiredForm of "volcanic" rejects a Pokemon in any other form.
     */
    @Override
    public HeldItemInteractionResult interact(PixelmonEntity pixelmon, ItemStack itemStack, Player player) {
        Pokemon pokemon = pixelmon.getPokemon();
        if (!pokemon.getForm().getName().equalsIgnoreCase(requiredForm)) {
            return HeldItemInteractionResult.FAILURE_AND_RETAIN;
        }
        return super.interact(pixelmon, itemStack, player);
    }
}
