// Stand-in for the Pokémon mod (host): one palette (look) a form can wear.
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

public final class PaletteProperties {
    private final String name;
    private final boolean shiny;

    public PaletteProperties(String name, boolean shiny) {
        this.name = name;
        this.shiny = shiny;
    }

    public String getName() { return name; }

    public boolean isShiny() { return shiny; }

    public boolean is(String other) { return name.equalsIgnoreCase(other); }
}
