package com.cylaro.mod.anomalizer;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The species' name, each letter coloured along the way from the first type's colour to the last's. */
public final class TypeBlendName {

    private TypeBlendName() {}

    /** Reads as the plain species name, so AnomalizerRename still knows it at the next evolution. */
    public static Component build(Pokemon pokemon) {
        String name = pokemon.getSpecies().getName();
        List<String> types = TypeColors.typesOf(pokemon);
        int from = TypeColors.color(types.isEmpty() ? "" : types.get(0));
        int to = TypeColors.color(types.isEmpty() ? "" : types.get(types.size() - 1));
        MutableComponent out = Component.empty();
        for (int i = 0; i < name.length(); i++) {
            double t = name.length() < 2 ? 0 : i / (double) (name.length() - 1);
            out.append(Component.literal(String.valueOf(name.charAt(i))).withColor(TypeColors.mix(from, to, t)));
        }
        return out;
    }
}
