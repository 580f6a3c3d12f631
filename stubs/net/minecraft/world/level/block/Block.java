// Stand-in for Minecraft (host): a block kind with its states and the hooks blocks override.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each block builds its state definition in the constructor and takes the first state as its
 * default. Every state made by any block gets a number in one shared table, in creation order in
 * this stub, and getId reads that number.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    /** Neighbours are not asked to update their shapes. */
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create((block, values) -> {
            BlockState s = new BlockState(block, values);
            IDS.put(s, IDS.size());
            return s;
        });
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** A player takes the block away: it becomes what the fluid there leaves (air). False keeps it. */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest,
            FluidState fluid) {
        return level.setBlock(pos, fluid.createLegacyBlock(), UPDATE_ALL);
    }

    /** A box given in sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Mined by a player who may harvest it: the block drops what its loot table gives. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        if (level instanceof ServerLevel server)
            for (ItemStack stack : getDrops(state, server, pos, blockEntity)) popResource(level, pos, stack);
    }

    /**
     * What the block's loot table, data/NS/loot_table/blocks/PATH.json on the classpath, gives: each roll
     * of a pool takes its first entry whose conditions hold, and a set_count function sets the count. The
     * only condition the tables use is block_state_property. A vanilla (minecraft:) block with no table
     * here stands in for its table by dropping one of its own item.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (state.isAir() || id == null) return List.of();
        InputStream file = Block.class.getClassLoader().getResourceAsStream(
                "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        if (file == null) return id.getNamespace().equals("minecraft") ? List.of(new ItemStack(state.getBlock())) : List.of();
        List<ItemStack> drops = new ArrayList<>();
        try (Reader in = new InputStreamReader(file, StandardCharsets.UTF_8)) {
            for (JsonElement p : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                // Here rolls must be a plain integer, and the pool's conditions are tested again
                // before each roll; the game also accepts ranged number providers.
                for (int roll = 0; roll < pool.get("rolls").getAsInt() && holds(pool, state); roll++)
                    for (JsonElement e : pool.getAsJsonArray("entries")) {
                        JsonObject entry = e.getAsJsonObject();
                        if (!holds(entry, state)) continue;
                        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                        if (entry.has("functions"))
                            for (JsonElement f : entry.getAsJsonArray("functions"))
                                if (holds(f.getAsJsonObject(), state)) stack.setCount(f.getAsJsonObject().get("count").getAsInt());
                        drops.add(stack);
                        break;
                    }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    /** Whether the block_state_property conditions of a pool, entry or function all hold for the state. */
    private static boolean holds(JsonObject part, BlockState state) {
        if (part.has("conditions"))
            for (JsonElement c : part.getAsJsonArray("conditions")) {
                JsonObject when = c.getAsJsonObject();
                if (!state.is(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(when.get("block").getAsString())))) return false;
                for (Map.Entry<String, JsonElement> want : when.getAsJsonObject("properties").entrySet()) {
                    Property<?> property = state.getBlock().getStateDefinition().getProperty(want.getKey());
                    Object value = property == null ? null : state.getValue(property);
                    if (!want.getValue().getAsString().equals(value instanceof Enum<?> v ? v.name().toLowerCase(Locale.ROOT)
                            : String.valueOf(value))) return false;
                }
            }
        return true;
    }

    /**
     * The drop lands exactly at the block's centre with no motion and no client-side or
     * doTileDrops check, unlike the game, which jitters the spot and velocity.
     */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!stack.isEmpty())
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    public static int getId(BlockState state) {
        return state == null ? 0 : IDS.get(state);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
