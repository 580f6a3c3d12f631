// Stand-in for the Pokémon mod (host): a "photo" of a Pokémon: paper carrying species, form and palette.
package com.pixelmonmod.pixelmon.api.util.helpers;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Returns plain paper with the names in custom data, where the mod returns its own sprite item.
 */
public final class SpriteItemHelper {
    public static ItemStack getPhoto(Pokemon pokemon) {
        CompoundTag tag = new CompoundTag();
        tag.putString("species", pokemon.getSpecies().getName());
        tag.putString("form", pokemon.getForm() == null ? "" : pokemon.getForm().getName());
        tag.putString("palette", pokemon.getPalette() == null ? "" : pokemon.getPalette().getName());
        ItemStack photo = new ItemStack(Items.PAPER);
        photo.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return photo;
    }
}
