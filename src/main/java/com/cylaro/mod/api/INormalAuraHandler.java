/*
 * Server-side hook for normal-aura extreme speed and metronome. get and set share one array slot
 * that starts at the do-nothing NULL.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface INormalAuraHandler {
    void extremeSpeed(ServerPlayer player);
    void triggerMetronome(ServerPlayer player);
    INormalAuraHandler NULL = new INormalAuraHandler() {
        public void extremeSpeed(ServerPlayer p) {}
        public void triggerMetronome(ServerPlayer p) {}
    };
    INormalAuraHandler[] INSTANCE = new INormalAuraHandler[]{NULL};
    static INormalAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null stores NULL.
     */
    static void set(INormalAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
