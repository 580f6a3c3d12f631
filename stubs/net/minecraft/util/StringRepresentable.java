// Stand-in for Minecraft (host): a value with a name used in block states.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
