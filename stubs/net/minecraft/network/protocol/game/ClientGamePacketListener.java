// Stand-in for Minecraft (host): the client's side of the game connection (packets are only kept here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
