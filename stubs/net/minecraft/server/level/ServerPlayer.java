// Stand-in for Minecraft (host): a player on the server; keeps what it was shown (chatLog, actionBarLog, connection.sent).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Stand-in extra: told of every chat/action-bar message and packet a player is sent. */
    public static BiConsumer<ServerPlayer, Object> OUT = (p, o) -> {};
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Stand-in extras: messages shown in chat and on the action bar, in order. */
    public final List<Component> chatLog = new ArrayList<>(), actionBarLog = new ArrayList<>();
    /** Stand-in extra: the operator level (0 none, 4 full). */
    public int permissionLevel;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, permissionLevel, null); }

    public void sendSystemMessage(Component message) {
        chatLog.add(message);
        OUT.accept(this, message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? actionBarLog : chatLog).add(message);
        OUT.accept(this, message);
    }

    /** A sound only this player hears: recorded in the level's effects. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        level().effects.add(new Level.Effect("sound to " + getGameProfile().getName(), sound, getX(), getY(), getZ()));
    }

    /** Closes any open menu, then builds the provider's menu as this player's open one. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) menu.removed(this);
    }
}
