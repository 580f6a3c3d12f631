/*
 * Server-side hook for rock-aura stone path and boulder, held in a single replaceable slot that
 * defaults to a handler doing nothing.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IRockAuraHandler {
    void toggleStonePath(ServerPlayer player);
    void triggerBoulder(ServerPlayer player);
    IRockAuraHandler NULL = new IRockAuraHandler() {
        public void toggleStonePath(ServerPlayer p) {}
        public void triggerBoulder(ServerPlayer p) {}
    };
    IRockAuraHandler[] INSTANCE = new IRockAuraHandler[]{NULL};
    static IRockAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null maps back to NULL.
     */
    static void set(IRockAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
