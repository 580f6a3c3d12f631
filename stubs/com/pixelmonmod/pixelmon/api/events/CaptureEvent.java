// Stand-in for the Pokémon mod (host): capture events, posted by whoever runs the stand-in.
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public abstract class CaptureEvent extends Event {
    private final ServerPlayer player;
    private final Pokemon pokemon;

    protected CaptureEvent(ServerPlayer player, Pokemon pokemon) {
        this.player = player;
        this.pokemon = pokemon;
    }

    public ServerPlayer getPlayer() { return player; }

    public Pokemon getPokemon() { return pokemon; }

    public static class SuccessfulCapture extends CaptureEvent {
        public SuccessfulCapture(ServerPlayer player, Pokemon pokemon) { super(player, pokemon); }
    }
}
