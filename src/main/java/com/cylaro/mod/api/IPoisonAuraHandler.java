/*
 * Server-side hook for the poison-aura sludge bomb, through one replaceable handler that ignores
 * calls until a real one is set.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IPoisonAuraHandler {
    /**
     * The three direction components arrive as separate doubles, and the NULL handler discards
     * them.
     */
    void sludgeBomb(ServerPlayer player, double dx, double dy, double dz);
    IPoisonAuraHandler NULL = new IPoisonAuraHandler() {
        public void sludgeBomb(ServerPlayer p, double x, double y, double z) {}
    };
    IPoisonAuraHandler[] INSTANCE = new IPoisonAuraHandler[]{NULL};
    static IPoisonAuraHandler get() { return INSTANCE[0]; }
    static void set(IPoisonAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
