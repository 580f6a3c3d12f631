// Stand-in for the PrimeCombat mod (host): content gates by name; a test fills ENABLED.
package com.primecombat.mod.content;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentGates {
    public static final Set<String> ENABLED = ConcurrentHashMap.newKeySet();

    public static boolean isEnabled(String gate) { return ENABLED.contains(gate); }
}
