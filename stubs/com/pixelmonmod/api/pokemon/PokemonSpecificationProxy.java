// Stand-in for the Pokémon mod (host): parses spec arguments; get() gives null when they do not parse.
package com.pixelmonmod.api.pokemon;

import java.util.function.Supplier;

public final class PokemonSpecificationProxy {
    public static Supplier<PokemonSpecification> create(String... args) {
        PokemonSpecification spec = PokemonSpecification.parse(String.join(" ", args));
        return () -> spec;
    }
}
