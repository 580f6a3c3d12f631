/*
 * Server-side hook for the ghost-aura anchor and phase actions. set swaps the active handler that
 * get returns, starting from the no-op NULL.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IGhostAuraHandler {
    void triggerAnchor(ServerPlayer player);
    void togglePhase(ServerPlayer player);
    IGhostAuraHandler NULL = new IGhostAuraHandler() {
        public void triggerAnchor(ServerPlayer p) {}
        public void togglePhase(ServerPlayer p) {}
    };
    IGhostAuraHandler[] INSTANCE = new IGhostAuraHandler[]{NULL};
    static IGhostAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null becomes NULL.
     */
    static void set(IGhostAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
