package com.cylaro.mod.forms;

import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Locale;
import java.util.Set;

/**
 * Form policy for the forms owned by this mod.
 */
public final class PrimeOwnedForms {
    private PrimeOwnedForms() {}

    // Form-name fragments owned by this mod; a form name matches if it contains any of them.
    private static final Set<String> NAMES = Set.of(
            "exalted", "volcanic", "rave", "warped", "phantom", "voodoo");

    /**
     * Case-insensitive substring match: "mega_volcanic" and "Phantom" both count as owned. Null or
     * empty is never owned.
     */
    public static boolean isOwned(String formName) {
        if (formName == null || formName.isEmpty()) {
            return false;
        }
        String n = formName.toLowerCase(Locale.ROOT);
        for (String owned : NAMES) {
            if (n.contains(owned)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOwned(Stats form) {
        return form != null && isOwned(form.getName());
    }

    /**
     * Whether the form is locked; currently only Exalted Ho-Oh.
     */
    public static boolean locked(Stats form) {
        // Needs the exact form name "exalted", not a substring. Hyphens are stripped from the
        // species name, so "ho-oh" matches "hooh".
        if (form == null || !"exalted".equalsIgnoreCase(form.getName())) {
            return false;
        }
        return form.getParentSpecies() != null
                && "hooh".equalsIgnoreCase(form.getParentSpecies().getName().replace("-", ""));
    }

    private static final String GATES = "com.primecombat.mod.content.ContentGates";
    private static final String PHANTOM_SEASON = "phantom_season";
    private static MethodHandle gate;
    private static boolean gateResolved;

    /**
     * Only names containing "phantom" can be sealed. They stay sealed unless the gate reports
     * phantom_season enabled. A missing gate or a failed call keeps them sealed.
     */
    public static boolean sealed(String formName) {
        if (formName == null || !formName.toLowerCase(Locale.ROOT).contains("phantom")) {
            return false;
        }
        MethodHandle g = gate();
        if (g == null) {
            return true; // gate surface absent => Phantom stays sealed
        }
        try {
            return !(boolean) g.invoke(PHANTOM_SEASON);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * The lookup happens once. A failure is not retried, so the gate stays null for the process
     * lifetime. Synchronized so concurrent first calls resolve only once.
     */
    private static synchronized MethodHandle gate() {
        if (!gateResolved) {
            gateResolved = true;
            try {
                gate = MethodHandles.publicLookup().findStatic(Class.forName(GATES), "isEnabled",
                        MethodType.methodType(boolean.class, String.class));
            } catch (Throwable t) {
                // Gate class not available => gate stays null => seal holds fail-closed.
            }
        }
        return gate;
    }
}
