// Stand-in for NeoForge (host): the tickets a controller held in a level when it loaded.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class TicketHelper {
    private final Map<BlockPos, Set<Long>> blockTickets;

    TicketHelper(Map<BlockPos, Set<Long>> blockTickets) {
        this.blockTickets = Map.copyOf(blockTickets);
    }

    public Map<BlockPos, Set<Long>> getBlockTickets() {
        return blockTickets;
    }
}
