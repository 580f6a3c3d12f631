/*
 * Server-side hook for steel-aura metal sense and magnet rise. get returns whatever set last
 * stored, initially the empty NULL handler.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface ISteelAuraHandler {
    void metalSense(ServerPlayer player);
    void toggleMagnetRise(ServerPlayer player);
    ISteelAuraHandler NULL = new ISteelAuraHandler() {
        public void metalSense(ServerPlayer p) {}
        public void toggleMagnetRise(ServerPlayer p) {}
    };
    ISteelAuraHandler[] INSTANCE = new ISteelAuraHandler[]{NULL};
    static ISteelAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null stores NULL instead.
     */
    static void set(ISteelAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
