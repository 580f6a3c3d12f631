// Stand-in for the Pokémon mod (host): a parsed spec, "species" with an optional "form:name".
package com.pixelmonmod.api.pokemon;

public record PokemonSpecification(String species, String form) {
    public static PokemonSpecification parse(String spec) {
        String species = null, form = null;
        for (String token : spec.trim().split("\\s+")) {
            if (token.startsWith("form:")) form = token.substring(5);
            else if (!token.isEmpty() && !token.contains(":") && species == null) species = token;
        }
        return species == null ? null : new PokemonSpecification(species, form);
    }
}
