/*
 * Server-side hook for the fairy-aura wish action. get returns the handler that set stored, which
 * is a no-op until one is registered.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IFairyAuraHandler {
    void activateWish(ServerPlayer player);
    IFairyAuraHandler NULL = new IFairyAuraHandler() {
        public void activateWish(ServerPlayer p) {}
    };
    IFairyAuraHandler[] INSTANCE = new IFairyAuraHandler[]{NULL};
    static IFairyAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null stores NULL.
     */
    static void set(IFairyAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
