/*
 * Server-side hook for four flying-aura actions: slow fall, gliding, hover and dash. They go
 * through one replaceable handler that does nothing by default.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IFlyingAuraHandler {
    void toggleSlowFall(ServerPlayer player);
    void setGliding(ServerPlayer player, boolean activate);
    void toggleHover(ServerPlayer player);
    /**
     * The direction arrives as three separate doubles; the NULL handler discards them.
     */
    void dash(ServerPlayer player, double lookX, double lookY, double lookZ);

    IFlyingAuraHandler NULL = new IFlyingAuraHandler() {
        public void toggleSlowFall(ServerPlayer p) {}
        public void setGliding(ServerPlayer p, boolean a) {}
        public void toggleHover(ServerPlayer p) {}
        public void dash(ServerPlayer p, double x, double y, double z) {}
    };

    IFlyingAuraHandler[] INSTANCE = new IFlyingAuraHandler[]{NULL};

    static IFlyingAuraHandler get() { return INSTANCE[0]; }
    /**
     * A null argument puts NULL back, so set cannot leave the slot empty.
     */
    static void set(IFlyingAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
