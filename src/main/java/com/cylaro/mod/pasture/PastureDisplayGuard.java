package com.cylaro.mod.pasture;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Marks pasture display entities and keeps them from joining a level as live entities.
 *
 * Matches strictly on our own NBT marker.
 */
@EventBusSubscriber(modid = "cylaro")
public final class PastureDisplayGuard {
    /**
     * Any entity carrying this flag is discarded when it joins a level, so it must only ever be
     * stamped on display entities.
     */
    public static final String MARKER = "PrimePastureDisplay";

    // Our own flag telling other code this entity is not a companion.
    public static final String NOT_A_COMPANION = "PrimeNotACompanion";

    private PastureDisplayGuard() {}

    /**
     * Persistent data is saved with the entity, so a stamped entity reloaded from a chunk is also
     * removed on join.
     */
    public static void stamp(Entity entity) {
        entity.getPersistentData().putBoolean(MARKER, true);
        entity.getPersistentData().putBoolean(NOT_A_COMPANION, true);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        if (!entity.getPersistentData().getBoolean(MARKER)) return;
        // A marked display entity joining the level is cancelled and removed.
        event.setCanceled(true);
        // Cancelling keeps it out of the level, and discard also marks the entity itself as
        // removed.
        entity.discard();
    }
}
