// Stand-in for the Pokémon mod (host): an ability, by name.
package com.pixelmonmod.pixelmon.api.pokemon;

public record Ability(String name) {
    public String getLocalizedName() { return name; }
}
