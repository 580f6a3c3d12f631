// Stand-in for the Pokémon mod (host): evolution events, posted around Evolution.doEvolution.
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class EvolveEvent extends Event {
    private final Pokemon pokemon;

    protected EvolveEvent(Pokemon pokemon) { this.pokemon = pokemon; }

    public Pokemon getPokemon() { return pokemon; }

    public static class Pre extends EvolveEvent implements ICancellableEvent {
        public Pre(Pokemon pokemon) { super(pokemon); }
    }

    public static class Post extends EvolveEvent {
        public Post(Pokemon pokemon) { super(pokemon); }
    }
}
