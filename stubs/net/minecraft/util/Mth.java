// Stand-in for Minecraft (host): math helpers.
package net.minecraft.util;

public final class Mth {
    public static float sin(float a) { return (float) Math.sin(a); }

    public static float cos(float a) { return (float) Math.cos(a); }
}
