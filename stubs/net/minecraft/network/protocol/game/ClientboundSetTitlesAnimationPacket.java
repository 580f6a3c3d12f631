// Stand-in for Minecraft (host): the title timing packet sent to a player.
package net.minecraft.network.protocol.game;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}
