// Stand-in for the Pokémon mod (host): builds a Pokémon from species, form, palette and shininess.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

/**
 * Keeps only species, form, palette and shininess, where the mod's builder also takes level,
 * gender, nature and more.
 */
public final class PokemonBuilder {
    private Species species;
    private String form, palette;
    private boolean shiny;

    public static PokemonBuilder builder() { return new PokemonBuilder(); }

    public PokemonBuilder species(Species species) { this.species = species; return this; }

    public PokemonBuilder form(String form) { this.form = form; return this; }

    public PokemonBuilder palette(String palette) { this.palette = palette; return this; }

    public PokemonBuilder shiny(boolean shiny) { this.shiny = shiny; return this; }

    public Pokemon build() {
        Pokemon pokemon = new Pokemon(species);
        if (form != null) pokemon.setForm(form);
        if (shiny) pokemon.setShiny(true);
        if (palette != null) pokemon.setPalette(palette);
        return pokemon;
    }
}
