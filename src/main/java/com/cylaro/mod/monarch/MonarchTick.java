/*
 * Calls MonarchStaffItem.settle once per post-phase server tick, so queued staff hits are applied
 * as they come due.
 */
package com.cylaro.mod.monarch;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "cylaro")
public final class MonarchTick {

    private MonarchTick() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MonarchStaffItem.settle(event.getServer());
    }
}
