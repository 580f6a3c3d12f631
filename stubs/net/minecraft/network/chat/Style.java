// Stand-in for Minecraft (host): colour (0xRRGGBB) and hover text of a chat component.
package net.minecraft.network.chat;

public record Style(Integer color, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int c) { return new Style(c, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, e); }
}
