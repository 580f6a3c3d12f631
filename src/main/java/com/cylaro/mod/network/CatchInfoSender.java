/*
 * Wraps catch info data in an S2C_CatchInfoPacket and sends it on the given player's connection; a
 * null player sends nothing.
 */
package com.cylaro.mod.network;

import com.cylaro.mod.data.ServerCatchInfoData;
import com.cylaro.mod.network.msg.S2C_CatchInfoPacket;

import net.minecraft.server.level.ServerPlayer;

/**
 * 捕獲情報送信ユーティリティ（サーバーサイド）。
 */
public final class CatchInfoSender {

    public static void send(ServerPlayer player, ServerCatchInfoData data) {
        if (player == null) return;
        player.connection.send(new S2C_CatchInfoPacket(data));
    }
}
