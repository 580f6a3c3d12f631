// Stand-in for Minecraft (host): the subtitle text packet sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetSubtitleTextPacket(Component text) {}
