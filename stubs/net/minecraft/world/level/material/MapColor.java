// Stand-in for Minecraft (host): the colour a block shows on maps.
package net.minecraft.world.level.material;

/**
 * Only a name is kept; Minecraft's map colours carry a numeric id and a colour value.
 */
public record MapColor(String name) {
    public static final MapColor COLOR_BLACK = new MapColor("color_black");
    public static final MapColor COLOR_CYAN = new MapColor("color_cyan");
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor("color_light_green");
    public static final MapColor COLOR_MAGENTA = new MapColor("color_magenta");
    public static final MapColor COLOR_PINK = new MapColor("color_pink");
    public static final MapColor COLOR_PURPLE = new MapColor("color_purple");
    public static final MapColor COLOR_RED = new MapColor("color_red");
    public static final MapColor EMERALD = new MapColor("emerald");
    public static final MapColor GOLD = new MapColor("gold");
    public static final MapColor PLANT = new MapColor("plant");
    public static final MapColor SNOW = new MapColor("snow");
}
