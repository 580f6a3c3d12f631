package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

/**
 * Replaceable hook for fire-aura actions (e.g. toggling ignition).
 * The default (NULL) implementation does nothing.
 */
public interface IFireAuraHandler {
    /** Toggle ignition for the given player */
    void toggleIgnition(ServerPlayer player);

    /** No-op default implementation */
    IFireAuraHandler NULL = new IFireAuraHandler() {
        @Override
        public void toggleIgnition(ServerPlayer player) {
            // no-op
        }
    };

    /** Single-element registry to hold the active implementation */
    IFireAuraHandler[] INSTANCE = new IFireAuraHandler[]{NULL};

    /**
     * Returns whatever set() last stored, or NULL if set() was never called.
     */
    static IFireAuraHandler get() {
        return INSTANCE[0];
    }

    static void set(IFireAuraHandler impl) {
        // Null is mapped to NULL so callers of get() need no null check.
        INSTANCE[0] = impl == null ? NULL : impl;
    }
}
