/*
 * Server-side hook for the electric-aura zap, with one replaceable active handler that starts as a
 * no-op.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IElectricAuraHandler {
    void activateZap(ServerPlayer player);
    IElectricAuraHandler NULL = new IElectricAuraHandler() {
        public void activateZap(ServerPlayer p) {}
    };
    IElectricAuraHandler[] INSTANCE = new IElectricAuraHandler[]{NULL};
    static IElectricAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null resets the slot to NULL.
     */
    static void set(IElectricAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
