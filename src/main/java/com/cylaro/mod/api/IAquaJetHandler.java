package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IAquaJetHandler {

    /**
     * Handle aqua jet input for a player.
     * @param player The server player
     * @param activate the input state passed in by the caller
     */
    void handle(ServerPlayer player, boolean activate);

    /** No-op implementation */
    IAquaJetHandler NULL = (player, activate) -> {};

    /** Global registered instance */
    IAquaJetHandler[] INSTANCE = new IAquaJetHandler[]{NULL};

    /** Returns the currently registered handler */
    static IAquaJetHandler get() {
        return INSTANCE[0];
    }

    /** Register an implementation */
    static void set(IAquaJetHandler impl) {
        // A null argument restores the no-op NULL, so handlers fetched through get() can be called
        // without a null check.
        INSTANCE[0] = impl == null ? NULL : impl;
    }
}
