/*
 * Carries one telescope summon request through the NeoForge event bus. The player, key, species,
 * form and mega flag are fixed when the event is built, and only the handled flag changes.
 */
package com.cylaro.mod.casino;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Event for a summon asked for through a telescope. A listener that takes care of the summon
 * calls {@link #handle()}.
 */
public final class TelescopeSummon extends Event {
    private final ServerPlayer player;
    private final String key;
    private final String species;
    private final String form;
    private final boolean mega;
    /**
     * Starts false and nothing resets it, so after posting, handled() tells whether any listener
     * called handle().
     */
    private boolean handled;

    public TelescopeSummon(ServerPlayer player, String key, String species, String form,
            boolean mega) {
        this.player = player;
        this.key = key;
        this.species = species;
        this.form = form;
        this.mega = mega;
    }

    public ServerPlayer player() {
        return player;
    }

    public String key() {
        return key;
    }

    public String species() {
        return species;
    }

    public String form() {
        return form;
    }

    public boolean mega() {
        return mega;
    }

    public void handle() {
        this.handled = true;
    }

    public boolean handled() {
        return handled;
    }
}
