/*
 * Server-side hook for the dark-aura shadow step and dark-matter toggle. get returns whatever set
 * last stored, starting with the empty NULL handler.
 */
package com.cylaro.mod.api;

import net.minecraft.server.level.ServerPlayer;

public interface IDarkAuraHandler {
    void shadowStep(ServerPlayer player);
    void toggleDarkMatter(ServerPlayer player);
    IDarkAuraHandler NULL = new IDarkAuraHandler() {
        public void shadowStep(ServerPlayer p) {}
        public void toggleDarkMatter(ServerPlayer p) {}
    };
    /**
     * This is a one-element array because interface fields are implicitly final, while its element
     * can still be reassigned.
     */
    IDarkAuraHandler[] INSTANCE = new IDarkAuraHandler[]{NULL};
    static IDarkAuraHandler get() { return INSTANCE[0]; }
    static void set(IDarkAuraHandler i) { INSTANCE[0] = i == null ? NULL : i; }
}
