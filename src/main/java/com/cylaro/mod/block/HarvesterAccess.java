package com.cylaro.mod.block;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Who may configure a Harvester. The builtin default is op-or-the-placer; further
 * {@link Gate}s can be registered to grant access to other players.
 */
public final class HarvesterAccess {

    @FunctionalInterface
    public interface Gate {
        boolean mayConfigure(ServerPlayer player, ServerLevel level, BlockPos pos);
    }

    /**
     * A copy-on-write list lets register run while mayConfigure is iterating, without a
     * ConcurrentModificationException; each loop walks a snapshot taken when it starts.
     */
    private static final List<Gate> GATES = new CopyOnWriteArrayList<>();

    private HarvesterAccess() {}

    public static void register(Gate gate) {
        GATES.add(gate);
    }

    /** Op, the placer, or any registered gate clears it. */
    public static boolean mayConfigure(ServerPlayer player, ServerLevel level, BlockPos pos,
                                       HarvesterBlockEntity harvester) {
        // Ops (permission level 2) and the placer pass before any gate runs, so gates can only add
        // access and never withdraw it.
        if (player.hasPermissions(2) || harvester.isOwner(player)) return true;
        for (Gate gate : GATES) {
            try {
                // The first gate returning true wins, so later gates are not called.
                if (gate.mayConfigure(player, level, pos)) return true;
            } catch (Throwable ignored) {
                // A failing gate is skipped.
            }
        }
        return false;
    }
}
