// Stand-in for NeoForge (host): records the chunks a mod forces, per level and owner block.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class TicketController {
    public final ResourceLocation id;
    private final BiConsumer<ServerLevel, TicketHelper> validator;
    /** Level -> owner block -> forced chunks (packed ChunkPos). */
    public final Map<ServerLevel, Map<BlockPos, Set<Long>>> forced = new HashMap<>();

    public TicketController(ResourceLocation id, BiConsumer<ServerLevel, TicketHelper> validator) {
        this.id = id;
        this.validator = validator;
    }

    public boolean forceChunk(ServerLevel level, BlockPos owner, int x, int z, boolean add, boolean ticking) {
        Map<BlockPos, Set<Long>> owners = forced.computeIfAbsent(level, l -> new HashMap<>());
        long chunk = ChunkPos.asLong(x, z);
        if (add) return owners.computeIfAbsent(owner.immutable(), o -> new HashSet<>()).add(chunk);
        Set<Long> chunks = owners.get(owner);
        boolean removed = chunks != null && chunks.remove(chunk);
        if (chunks != null && chunks.isEmpty()) owners.remove(owner);
        return removed;
    }

    /** The host's level load: hands the tickets kept for the level to the validator. */
    public void load(ServerLevel level) {
        validator.accept(level, new TicketHelper(forced.getOrDefault(level, Map.of())));
    }
}
