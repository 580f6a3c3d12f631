// Stand-in for the Pokémon mod (host): a berry kind and its berry item; made by whoever runs the stand-in.
package com.pixelmonmod.pixelmon.enums;

import net.minecraft.world.item.Item;

public record BerryType(String name, Item item) {
    public Item getBerryItem() { return item; }
}
