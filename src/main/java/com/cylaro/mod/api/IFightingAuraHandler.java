/*
 * Server-side hook for five fighting-aura moves, held in a one-slot registry. Its NULL default
 * ignores every call, so get can be used before any real handler is registered.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IFightingAuraHandler {
    void superJump(ServerPlayer player, boolean activate);
    void kickDash(ServerPlayer player);
    void doubleJump(ServerPlayer player);
    void wallKick(ServerPlayer player);
    void groundSlam(ServerPlayer player);

    IFightingAuraHandler NULL = new IFightingAuraHandler() {
        public void superJump(ServerPlayer p, boolean a) {}
        public void kickDash(ServerPlayer p) {}
        public void doubleJump(ServerPlayer p) {}
        public void wallKick(ServerPlayer p) {}
        public void groundSlam(ServerPlayer p) {}
    };

    /**
     * An array is used because interface fields are final, while its element can still be replaced
     * by set.
     */
    IFightingAuraHandler[] INSTANCE = new IFightingAuraHandler[]{NULL};

    static IFightingAuraHandler get() { return INSTANCE[0]; }
    static void set(IFightingAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
