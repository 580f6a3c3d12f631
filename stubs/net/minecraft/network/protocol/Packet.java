// Stand-in for Minecraft (host): a packet a listener of type T handles.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
