// Stand-in for the Pokémon mod (host): one form of a species, built by whoever runs the stand-in.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.pixelmonmod.pixelmon.api.pokemon.Element;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.Evolution;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;

/**
 * Each type is a holder made here around a new Element rather than an entry taken from a registry,
 * and getParentSpecies stays null until a Species is built from this form.
 */
public class Stats {
    private final String name;
    public final ImmutableBattleStats battleStats;
    private final List<Holder<Element>> types = new ArrayList<>();
    private final List<GenderProperties> genderProperties = new ArrayList<>();
    public final List<Evolution> evolutions = new ArrayList<>();
    public boolean mega, temporary;
    Species species;

    public Stats(String name, ImmutableBattleStats battleStats, String... types) {
        this.name = name;
        this.battleStats = battleStats;
        for (String type : types) {
            Element element = new Element(type);
            this.types.add(() -> element);
        }
    }

    public String getName() { return name; }

    public List<Holder<Element>> getTypes() { return types; }

    public List<GenderProperties> getGenderProperties() { return genderProperties; }

    public GenderProperties getGenderProperties(Gender gender) {
        for (GenderProperties gp : genderProperties) if (gp.gender == gender) return gp;
        return null;
    }

    public GenderProperties getDefaultGenderProperties() {
        return genderProperties.isEmpty() ? null : genderProperties.get(0);
    }

    public boolean isTemporary() { return temporary; }

    public boolean isMegaForm() { return mega; }

    public boolean isForm(String other) { return name.equalsIgnoreCase(other); }

    public Species getParentSpecies() { return species; }
}
