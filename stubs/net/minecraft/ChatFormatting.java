// Stand-in for Minecraft (host): the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55), LIGHT_PURPLE(0xFF55FF), RED(0xFF5555),
    YELLOW(0xFFFF55), RESET(-1);

    public final int color;

    ChatFormatting(int color) { this.color = color; }

    /** The colour as RGB; none for RESET. */
    public Integer getColor() { return color < 0 ? null : color; }
}
