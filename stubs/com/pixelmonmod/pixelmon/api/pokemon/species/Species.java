// Stand-in for the Pokémon mod (host): a species and its forms (the first is the default form).
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.List;

public class Species {
    private final int dex;
    private final String name;
    private final List<Stats> forms;
    public boolean legendary, mythical, ultraBeast;

    public Species(int dex, String name, Stats... forms) {
        this.dex = dex;
        this.name = name;
        this.forms = List.of(forms);
        for (Stats form : forms) form.species = this;
    }

    public int getDex() { return dex; }

    public String getName() { return name; }

    public String getLocalizedName() { return name; }

    public List<Stats> getForms() { return forms; }

    public Stats getForm(String formName) {
        for (Stats form : forms) if (form.isForm(formName)) return form;
        return null;
    }
}
