// Stand-in for the Pokémon mod (host): a type (fire, ghost ...), by name.
package com.pixelmonmod.pixelmon.api.pokemon;

import net.minecraft.network.chat.Component;

public record Element(String key) {
    public Component name() { return Component.literal(key); }
}
