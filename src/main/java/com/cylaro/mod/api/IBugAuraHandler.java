/*
 * Server-side hook for two bug-aura actions. The handler sits in a replaceable slot whose default
 * does nothing until set registers a real one.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IBugAuraHandler {
    void toggleSpiderClimb(ServerPlayer player);
    void triggerQuiverDance(ServerPlayer player);
    IBugAuraHandler NULL = new IBugAuraHandler() {
        public void toggleSpiderClimb(ServerPlayer p) {}
        public void triggerQuiverDance(ServerPlayer p) {}
    };
    IBugAuraHandler[] INSTANCE = new IBugAuraHandler[]{NULL};
    static IBugAuraHandler get() { return INSTANCE[0]; }
    /**
     * A null argument stores NULL instead.
     */
    static void set(IBugAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
