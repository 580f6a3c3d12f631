/*
 * Turns each entry of the block list into a registered block, its item and a place in one creative
 * tab, and declares block entity types for the station and ticker blocks among them. register()
 * must run with the mod event bus: it reads the list, queues a block supplier and an item per
 * entry, records each block under its id, then binds the four registers. The suppliers run later,
 * when registration fires, and build each block through make(), which picks a class by the entry's
 * kind.
 */
package com.cylaro.mod.casino.block;

import com.cylaro.mod.casino.station.StationBlock;
import com.cylaro.mod.casino.station.StationBlockEntity;
import com.cylaro.mod.casino.station.StationKind;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The register, built from {@link CasinoBlockList}.
 *
 * <p>Every block ships an item and every block shows up in the Casino tab.
 */
public final class CasinoBlocks {

    /**
     * All four registers share the cylaro namespace, so an entry's id becomes the path of both its
     * block name and its item name.
     */
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("cylaro");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("cylaro");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cylaro");
    private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "cylaro");

    /**
     * Insertion-ordered, so the tab lists blocks in file order and its icon is the first entry's
     * block.
     */
    private static final Map<String, DeferredBlock<Block>> BY_ID = new LinkedHashMap<>();

    /** Valid for every station block in the register. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StationBlockEntity>> STATION =
            CasinoBlocks.ENTITIES.register("casino_station", () ->
                    BlockEntityType.Builder
                            .<StationBlockEntity>of(StationBlockEntity::new,
                                    all().values().stream().map(DeferredHolder::get)
                                            .filter(StationBlock.class::isInstance).toArray(Block[]::new))
                            .build(null));

    /** Valid for every ticker block in the register. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TickerBlockEntity>> TICKER =
            CasinoBlocks.ENTITIES.register("casino_ticker", () ->
                    BlockEntityType.Builder
                            .<TickerBlockEntity>of(TickerBlockEntity::new,
                                    all().values().stream().map(DeferredHolder::get)
                                            .filter(TickerBlock.class::isInstance).toArray(Block[]::new))
                            .build(null));

    private CasinoBlocks() {
    }

    /**
     * Fills BY_ID at once but leaves every block, item and tab as a supplier, so an entry with a
     * kind, feel or map color make() cannot handle fails only when registration fires, not here.
     */
    public static void register(IEventBus bus) {
        for (CasinoBlockList.Entry e : CasinoBlockList.list()) {
            DeferredBlock<Block> block = BLOCKS.register(e.id(), () -> make(e));
            if (e.kind().equals("door")) {
                // Doors are two blocks tall, so their item places both halves.
                ITEMS.register(e.id(), () -> new DoubleHighBlockItem(
                        block.get(), new Item.Properties()));
            } else {
                ITEMS.registerSimpleBlockItem(block);
            }
            BY_ID.put(e.id(), block);
        }

        // An empty list makes the icon's iterator().next() throw NoSuchElementException when the
        // icon is first asked for.
        TABS.register("casino", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.cylaro.casino"))
                .icon(() -> new ItemStack(BY_ID.values().iterator().next().get()))
                .displayItems((parameters, output) -> BY_ID.values().forEach(b -> output.accept(b.get())))
                .build());

        // Binding comes after the loop, so every entry is queued before the registers fire.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        ENTITIES.register(bus);
    }

    /** Id → block, filled during registration. */
    public static Map<String, DeferredBlock<Block>> all() {
        // A read-only view over BY_ID rather than a copy, so a map taken before register()
        // finishes still sees later ids.
        return Collections.unmodifiableMap(BY_ID);
    }

    /**
     * Each case gets a fresh Properties from feel(); tube, trim, letter and ticker drop collision
     * and occlusion, so players pass through them and neighbouring faces still render.
     */
    private static Block make(CasinoBlockList.Entry e) {
        BlockBehaviour.Properties feel = feel(e);
        return switch (e.kind()) {
            case "cube" -> new Block(feel);
            case "glow" -> new Block(lit(feel, e.light()));
            case "slab" -> new SlabBlock(feel);
            // Looks up the base block by the entry's of id when this supplier runs; an id missing
            // from BY_ID gives a NullPointerException.
            case "stairs" -> new StairBlock(BY_ID.get(e.of()).get().defaultBlockState(), feel);
            case "carpet" -> new CarpetBlock(feel);
            case "carpet_turned" -> new TurnedCarpetBlock(feel);
            case "tube" -> new NeonTubeBlock(
                    lit(feel, e.light()).noCollission().noOcclusion());
            // A trim only lights up when its entry sets glow; otherwise its light value is
            // ignored.
            case "trim" -> new TrimBlock((e.glow() ? lit(feel, e.light()) : feel).noCollission().noOcclusion());
            case "letter" -> new LetterBlock(lit(feel, e.light()).noCollission().noOcclusion(), e.glyphs());
            case "ticker" -> new TickerBlock(lit(feel, e.light()).noCollission().noOcclusion());
            case "prop" -> new PropBlock(shining(feel, e.light()).noOcclusion(), e.box());
            case "prop_turned" -> new TurnedPropBlock(
                    shining(feel, e.light()).noOcclusion(), e.box(), e.wall());
            case "sofa" -> new SofaBlock(feel.noOcclusion(), e.box());
            case "rope" -> new RopeBlock(feel.noOcclusion());
            case "bars" -> new IronBarsBlock(feel.noOcclusion());
            case "door" -> new DoorBlock(BlockSetType.OAK,
                    feel.noOcclusion());
            case "station" -> StationBlock.of(StationKind.of(e.id()), feel.noOcclusion());
            // A kind the file asks for and nothing can build stops the build.
            default -> throw new IllegalStateException("No such kind of casino block: " + e.kind());
        };
    }

    /** Gives off light only when the entry asks for some. */
    private static BlockBehaviour.Properties shining(BlockBehaviour.Properties p, int light) {
        // Example: light 12 makes every state emit 12; light 0 returns p untouched, with no light
        // level and no emissive rendering.
        return light > 0 ? p.lightLevel(state -> light) : p;
    }

    /** Gives off light and always renders as emissive. */
    private static BlockBehaviour.Properties lit(BlockBehaviour.Properties p, int light) {
        // Unlike shining, a light of 0 still sets a light level of 0, and the block still renders
        // emissive.
        return p.lightLevel(state -> light).emissiveRendering((state, level, pos) -> true);
    }

    /**
     * The map color is set first, then the named feel adds strength, sound and tool rules; an
     * unknown feel name throws from Feels.give.
     */
    private static BlockBehaviour.Properties feel(CasinoBlockList.Entry e) {
        return Feels.give(e.feel(), BlockBehaviour.Properties.of()
                .mapColor(mapColor(e.map())));
    }

    /**
     * White becomes SNOW and green becomes COLOR_LIGHT_GREEN rather than a same-named constant.
     */
    private static MapColor mapColor(String map) {
        return switch (map) {
            case "purple" -> MapColor.COLOR_PURPLE;
            case "gold" -> MapColor.GOLD;
            case "black" -> MapColor.COLOR_BLACK;
            case "magenta" -> MapColor.COLOR_MAGENTA;
            case "cyan" -> MapColor.COLOR_CYAN;
            case "pink" -> MapColor.COLOR_PINK;
            case "white" -> MapColor.SNOW;
            case "red" -> MapColor.COLOR_RED;
            case "green" -> MapColor.COLOR_LIGHT_GREEN;
            default -> throw new IllegalStateException("No such map color for a casino block: " + map);
        };
    }
}
