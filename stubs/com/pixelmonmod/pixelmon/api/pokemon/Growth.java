// Stand-in for the Pokémon mod (host): a growth (size class), by name.
package com.pixelmonmod.pixelmon.api.pokemon;

import net.minecraft.network.chat.Component;

public record Growth(String key) {
    public Component getName() { return Component.literal(key); }
}
