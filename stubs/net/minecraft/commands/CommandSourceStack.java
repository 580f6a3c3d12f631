// Stand-in for Minecraft (host): who runs a command (the console or a player) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;
    private final Consumer<Component> console;
    private final boolean silent;

    /** player is null for the console (level 4), whose feedback goes to console; a player's goes to its chat. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, Consumer<Component> console) {
        this(server, player, permission, console, false);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, Consumer<Component> console,
                               boolean silent) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.console = console;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) { return permission >= level; }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permission, console, true); }

    /**
     * broadcastToOps is ignored, so the message reaches only this source, unlike Minecraft, which
     * also relays it to other online operators when the flag is true; the supplier is also called
     * even when output is suppressed.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { send(message.get()); }

    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component c) {
        if (silent) return;
        if (player != null) player.sendSystemMessage(c);
        else if (console != null) console.accept(c);
    }
}
