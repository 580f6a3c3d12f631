// Stand-in for the Pokémon mod (host): the species registry; the stand-in ships none, a test registers them.
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class PixelmonSpecies {
    private static final Map<String, Species> BY_NAME = new LinkedHashMap<>();

    public static Species register(Species species) {
        BY_NAME.put(species.getName().toLowerCase(), species);
        return species;
    }

    public static Optional<Species> fromName(String name) {
        return Optional.ofNullable(name == null ? null : BY_NAME.get(name.toLowerCase()));
    }

    public static Optional<Species> fromDex(int dex) {
        return BY_NAME.values().stream().filter(s -> s.getDex() == dex).findFirst();
    }
}
