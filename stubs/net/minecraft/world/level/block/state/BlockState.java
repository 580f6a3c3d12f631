// Stand-in for Minecraft (host): one state of a block, keeping its property values.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final Map<TagKey<Block>, Set<String>> TAGGED = new ConcurrentHashMap<>();
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().state(next);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    /** Whether the tag's files on the classpath (data/NS/tags/block/PATH.json, as data packs ship them) list the block. */
    public boolean is(TagKey<Block> tag) {
        // Unlike Minecraft, which asks the block's registry entry for its bound tags, this reads
        // the tag's JSON files on first use and keeps that id set for the JVM's life.
        return TAGGED.computeIfAbsent(tag, BlockState::listed).contains(String.valueOf(BuiltInRegistries.BLOCK.getKey(owner)));
    }

    private static Set<String> listed(TagKey<Block> tag) {
        Set<String> ids = new HashSet<>();
        String file = "data/" + tag.location().getNamespace() + "/tags/block/" + tag.location().getPath() + ".json";
        try {
            for (URL url : Collections.list(BlockState.class.getClassLoader().getResources(file)))
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // Entries starting with # stay plain strings, where Minecraft would expand
                    // them into the tags they name. Object entries are not read as ids, though
                    // Minecraft accepts them.
                    JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values").forEach(v -> ids.add(v.getAsString()));
                }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties.requiresCorrectTool;
    }

    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        return owner.properties.replaceable;
    }

    /** The stand-in has no fluids. */
    public boolean liquid() {
        return false;
    }

    // ---- host side: the calls the level makes into the block ----

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
        owner.onPlace(this, level, pos, old, moved);
    }

    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moved) {
        owner.onRemove(this, level, pos, next, moved);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public BlockState updateShape(Direction direction, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        return owner.updateShape(this, direction, other, level, pos, otherPos);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.properties.hasCollision ? owner.getShape(this, level, pos, context) : Shapes.empty();
    }

    @Override
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + (e.getValue() instanceof Enum<?> v ? v.name().toLowerCase(Locale.ROOT) : e.getValue())).collect(Collectors.joining(",", "[", "]")));
    }
}
