// Stand-in for Minecraft (host): a player's connection; every packet or payload sent is kept in `sent`.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Stand-in extra: what the client would have received, in order. */
    public final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Object packet) {
        sent.add(packet);
        ServerPlayer.OUT.accept(player, packet);
    }
}
