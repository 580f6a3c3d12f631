/*
 * Server-side hook for ground-aura dig and earthquake. get returns the handler last passed to set,
 * or the empty NULL one before that.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IGroundAuraHandler {
    void dig(ServerPlayer player);
    void earthquake(ServerPlayer player);
    IGroundAuraHandler NULL = new IGroundAuraHandler() {
        public void dig(ServerPlayer p) {}
        public void earthquake(ServerPlayer p) {}
    };
    IGroundAuraHandler[] INSTANCE = new IGroundAuraHandler[]{NULL};
    static IGroundAuraHandler get() { return INSTANCE[0]; }
    /**
     * Null maps to NULL.
     */
    static void set(IGroundAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
