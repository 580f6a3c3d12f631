// Stand-in for the Pokémon mod (host): a mega stone for the Pokémon its spec names.
package com.pixelmonmod.pixelmon.items.heldItems;

import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.init.registry.PixelmonDataComponents;
import com.pixelmonmod.pixelmon.items.HeldItemInteractionResult;
import com.pixelmonmod.pixelmon.items.component.MegaEvolution;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MegaStoneItem extends Item {
    private final PokemonSpecification spec;
    private final String form;

    public MegaStoneItem(String spec, String form) {
        super(new Item.Properties().stacksTo(1));
        this.spec = PokemonSpecification.parse(spec);
        this.form = form;
    }

    /** Gives this stone's mega evolution component to a stack that lacks it. */
    public void verifyComponentsAfterLoad(ItemStack stack) {
        if (spec != null && stack.get(PixelmonDataComponents.MEGA_EVOLUTION.get()) == null) {
            stack.set(PixelmonDataComponents.MEGA_EVOLUTION.get(),
                    new MegaEvolution(List.of(spec), form, PixelmonConfigProxy.getItems().getDefaultMegaStoneTime()));
        }
    }

    /** Succeeds for a Pokémon of the stone's species, else the stone stays with the player. */
    public HeldItemInteractionResult interact(PixelmonEntity pixelmon, ItemStack itemStack, Player player) {
        Pokemon pokemon = pixelmon.getPokemon();
        return spec != null && pokemon != null && pokemon.getSpecies() != null
                && pokemon.getSpecies().getName().equalsIgnoreCase(spec.species())
                ? HeldItemInteractionResult.SUCCESS : HeldItemInteractionResult.FAILURE_AND_RETAIN;
    }
}
