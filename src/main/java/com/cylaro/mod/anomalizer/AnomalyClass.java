package com.cylaro.mod.anomalizer;

import com.cylaro.mod.forms.PrimeOwnedForms;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;

/** Which Pokémon the machine takes, and which already carry the Anomalous aura. */
public final class AnomalyClass {

    /** True once the machine has granted the aura. Stored in persistent data. */
    public static final String KEY_AURA = "PrimeAnomalous";

    private AnomalyClass() {}

    /** Locked: it has the aura, and the machine is done with it. */
    public static boolean isLocked(Pokemon pokemon) {
        return pokemon != null && pokemon.getPersistentData().getBoolean(KEY_AURA);
    }

    /** Null when the machine may take it, else the reason, shown in red. */
    public static String refusal(Pokemon pokemon) {
        if (pokemon.isEgg()) return "An egg cannot go into the machine.";
        if (isLocked(pokemon)) return "It already carries the Anomalous aura.";
        Stats form = pokemon.getForm();
        if (PrimeOwnedForms.locked(form)) return "Its form is locked. The machine will not take it.";
        if (form != null && PrimeOwnedForms.sealed(form.getName())) return "Its form is sealed. The machine will not take it.";
        return null;
    }
}
