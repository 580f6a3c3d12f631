/*
 * Server-side hook for psychic-aura teleport and clairvoyance. set replaces the handler that get
 * returns, beginning with the no-op NULL.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IPsychicAuraHandler {
    void teleport(ServerPlayer player);
    void clairvoyance(ServerPlayer player);
    IPsychicAuraHandler NULL = new IPsychicAuraHandler() {
        public void teleport(ServerPlayer p) {}
        public void clairvoyance(ServerPlayer p) {}
    };
    IPsychicAuraHandler[] INSTANCE = new IPsychicAuraHandler[]{NULL};
    static IPsychicAuraHandler get() { return INSTANCE[0]; }
    /**
     * A null argument reinstates NULL, so set alone can't leave the slot null.
     */
    static void set(IPsychicAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
