/*
 * Announces a reward that a player has earned. It builds one chat line in which only the item name
 * carries a hover tooltip, and sends that line to every online player. If the player has no
 * server, only the player gets it. The earner alone then gets a title, a subtitle and a timing
 * packet. Two sounds play at the earner's position, and 80 particles burst around them. tooltip
 * turns the stack's tooltip lines, as the earner would see them, into the single hover component
 * used in the chat line.
 */
package com.cylaro.mod.earned;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class EarnedAnnouncer {

    private EarnedAnnouncer() {}

    /**
     * Returns before any message, packet or effect is sent when the player or stack is null or the
     * stack is empty. headline is used only as the title text.
     */
    public static void announce(ServerPlayer player, ItemStack earned, String headline) {
        if (player == null || earned == null || earned.isEmpty()) {
            return;
        }
        // The item name is a separate child component so that the hover event covers only the
        // name. getString() flattens the hover name to plain text and drops its component styling.
        Component line = Component.literal("\u00a72\u00a7lFABLED DROP! \u00a7a" + player.getName().getString()
                        + " \u00a77has claimed a \u00a72\u00a7lFABLED \u00a77reward: \u00a7a")
                .append(Component.literal(earned.getHoverName().getString()).withStyle(style -> style.withHoverEvent(
                        new HoverEvent(HoverEvent.Action.SHOW_TEXT, tooltip(player, earned)))));
        MinecraftServer server = player.getServer();
        // With no server there is no player list, so the line reaches only the earner.
        if (server == null) {
            player.sendSystemMessage(line);
        } else {
            for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
                viewer.sendSystemMessage(line);
            }
        }

        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a72\u00a7l" + headline)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("\u00a7a" + earned.getHoverName().getString())));
        // Fade-in 10, stay 50 and fade-out 20 ticks give 80 ticks, about four seconds at 20 ticks
        // per second.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        ServerLevel level = player.serverLevel();
        // A null excluded player means every nearby client hears the sound, the earner included.
        level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.2F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.1F);
        // Each call sends one particle with a fresh random spread of -1..1 on x and z and 0..2 on
        // y. This scatters them around a point one block above the player's feet.
        for (int i = 0; i < 80; i++) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0D, player.getZ(), 1,
                    (level.random.nextDouble() - 0.5D) * 2.0D, level.random.nextDouble() * 2.0D,
                    (level.random.nextDouble() - 0.5D) * 2.0D, 0.08D);
        }
    }

    /**
     * Joins the tooltip lines with newlines into one component. For lines A, B, C the result is A,
     * a newline, then B and C separated by a newline. With one line only the newline follows it.
     * An empty tooltip falls back to the hover name.
     */
    private static Component tooltip(ServerPlayer player, ItemStack stack) {
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.of(player.level()), player,
                TooltipFlag.NORMAL);
        if (lines.isEmpty()) {
            return stack.getHoverName();
        }
        return Component.empty()
                .append(lines.get(0))
                .append(Component.literal("\n"))
                .append(ComponentUtils.formatList(lines.stream().skip(1).toList(), Component.literal("\n")));
    }
}
