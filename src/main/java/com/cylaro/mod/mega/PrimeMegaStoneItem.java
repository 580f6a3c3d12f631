/*
 * A mega stone that keeps its own spec string and mega form name. Each time a stack finishes
 * loading, it rewrites the stack's MEGA_EVOLUTION component when that component is missing or
 * names another form.
 */
package com.cylaro.mod.mega;

import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.api.pokemon.PokemonSpecificationProxy;
import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.init.registry.PixelmonDataComponents;
import com.pixelmonmod.pixelmon.items.component.MegaEvolution;
import com.pixelmonmod.pixelmon.items.heldItems.MegaStoneItem;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Mega stone that, after loading, sets the MEGA_EVOLUTION component from its spec when the component
 * is missing or names a different form.
 */
public class PrimeMegaStoneItem extends MegaStoneItem {
    private final String spec;
    private final String form;

    public PrimeMegaStoneItem(String spec, String form) {
        super(spec, form);
        this.spec = spec;
        this.form = form;
    }

    /**
     * Runs after the parent's check so that its own component wins. A stack that already names
     * this form returns early. If the spec does not parse to a PokemonSpecification, the stack is
     * left as the parent left it. The new component takes its duration from the configured default
     * mega stone time.
     */
    @Override
    public void verifyComponentsAfterLoad(ItemStack stack) {
        super.verifyComponentsAfterLoad(stack);

        MegaEvolution current = stack.get(PixelmonDataComponents.MEGA_EVOLUTION.get());
        if (current != null && form.equals(current.formName())) {
            return;
        }

        Object result = PokemonSpecificationProxy.create(new String[]{this.spec}).get();
        if (result instanceof PokemonSpecification pokemonSpecification) {
            stack.set(PixelmonDataComponents.MEGA_EVOLUTION.get(),
                    new MegaEvolution(List.of(pokemonSpecification), this.form, PixelmonConfigProxy.getItems().getDefaultMegaStoneTime()));
        }
    }
}
