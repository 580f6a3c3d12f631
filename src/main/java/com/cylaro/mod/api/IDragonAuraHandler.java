/*
 * Server-side hook for dragon-aura moves. Callers fetch the active handler with get, and set
 * installs a replacement for the no-op default.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IDragonAuraHandler {
    void dragonRush(ServerPlayer player, boolean activate);
    void triggerOutrage(ServerPlayer player);
    IDragonAuraHandler NULL = new IDragonAuraHandler() {
        public void dragonRush(ServerPlayer p, boolean a) {}
        public void triggerOutrage(ServerPlayer p) {}
    };
    IDragonAuraHandler[] INSTANCE = new IDragonAuraHandler[]{NULL};
    static IDragonAuraHandler get() { return INSTANCE[0]; }
    /**
     * Passing null restores NULL.
     */
    static void set(IDragonAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
