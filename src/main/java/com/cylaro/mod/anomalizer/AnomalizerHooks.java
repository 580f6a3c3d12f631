package com.cylaro.mod.anomalizer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Where an attempt's outcome reaches the player. */
public final class AnomalizerHooks {

    private AnomalizerHooks() {}

    /** Tells the player how the attempt went, a refusal included. */
    public static void deliver(ServerPlayer player, AnomalizerAttempt.Result result) {
        player.sendSystemMessage(Component.literal(result.message()));
    }
}
