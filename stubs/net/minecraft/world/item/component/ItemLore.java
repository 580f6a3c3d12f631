// Stand-in for Minecraft (host): the lore component, lines shown under an item's name.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public ItemLore { lines = List.copyOf(lines); }
}
