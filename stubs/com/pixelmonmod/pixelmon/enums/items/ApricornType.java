// Stand-in for the Pokémon mod (host): an apricorn colour and the apricorn item it grows; made by whoever runs the stand-in.
package com.pixelmonmod.pixelmon.enums.items;

import net.minecraft.world.item.Item;

public record ApricornType(String name, Item item) {}
