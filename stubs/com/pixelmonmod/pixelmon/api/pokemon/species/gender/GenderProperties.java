// Stand-in for the Pokémon mod (host): the palettes a form offers for one gender.
package com.pixelmonmod.pixelmon.api.pokemon.species.gender;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import java.util.ArrayList;
import java.util.List;

public final class GenderProperties {
    public final Gender gender;
    private final List<PaletteProperties> palettes;

    public GenderProperties(Gender gender, PaletteProperties... palettes) {
        this.gender = gender;
        this.palettes = new ArrayList<>(List.of(palettes));
    }

    public List<PaletteProperties> getPalettes() { return palettes; }
}
