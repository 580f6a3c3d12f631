/*
 * Server-side hook for grass-aura sweet scent and overgrowth, kept in a single replaceable slot
 * whose default does nothing.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IGrassAuraHandler {
    void sweetScent(ServerPlayer player);
    void overgrowth(ServerPlayer player);
    IGrassAuraHandler NULL = new IGrassAuraHandler() {
        public void sweetScent(ServerPlayer p) {}
        public void overgrowth(ServerPlayer p) {}
    };
    /**
     * Unlike a final interface field, the element of this array can be reassigned by set.
     */
    IGrassAuraHandler[] INSTANCE = new IGrassAuraHandler[]{NULL};
    static IGrassAuraHandler get() { return INSTANCE[0]; }
    static void set(IGrassAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
