/*
 * Server-side hook for ice-aura sculpting and the glaciate toggle, routed through one swappable
 * handler that starts as a no-op.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IIceAuraHandler {
    void iceSculpt(ServerPlayer player);
    void toggleGlaciate(ServerPlayer player);
    IIceAuraHandler NULL = new IIceAuraHandler() {
        public void iceSculpt(ServerPlayer p) {}
        public void toggleGlaciate(ServerPlayer p) {}
    };
    IIceAuraHandler[] INSTANCE = new IIceAuraHandler[]{NULL};
    static IIceAuraHandler get() { return INSTANCE[0]; }
    /**
     * Passing null restores NULL.
     */
    static void set(IIceAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
