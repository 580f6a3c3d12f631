/*
 * Declares the mod's deferred registers for blocks, items and block entity types under the cylaro
 * namespace, and fills them through static fields that hold lazy suppliers. Most blocks are paired
 * with an item holder, and some with a block entity type built from the same block holder. Item
 * and entity suppliers fetch their block with get() only when their own registry runs. The trophy
 * helpers keep the three trophy variants identical apart from their ids. addToCreativeTabs places
 * selected items into vanilla creative tabs as each tab's contents are built.
 */
package com.cylaro.mod.block;

import com.cylaro.mod.anomalizer.AnomalizerBlock;
import com.cylaro.mod.anomalizer.AnomalizerBlockEntity;
import com.cylaro.mod.anomalizer.AnomalizerBlockItem;
import com.cylaro.mod.anomalizer.AnomalizerCapsuleBlock;
import com.cylaro.mod.anomalizer.AnomalizerPipeBlock;
import com.cylaro.mod.casino.photo.PhotoStripItem;
import com.cylaro.mod.monarch.MonarchStaffItem;
import com.cylaro.mod.pasture.PastureBlock;
import com.cylaro.mod.pasture.PastureBlockEntity;
import com.cylaro.mod.pasture.PastureBlockItem;
import com.cylaro.mod.prism.ChromaPrismItem;
import com.cylaro.mod.quill.AeonQuillItem;
import com.cylaro.mod.trophy.TrophyBlock;
import com.cylaro.mod.trophy.TrophyBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CylaRoBlocks {
    /**
     * Static fields initialize top to bottom, so these three registers must stay above every field
     * and helper that registers into them; otherwise the trophy helpers would run against a
     * register that is still null.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, "cylaro");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "cylaro");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "cylaro");

    /**
     * The light lambda ignores the state and returns 7 for every state, so the harvester always
     * glows. Hardness 3 sets the mining time and resistance 6 the explosion resistance.
     */
    public static final DeferredHolder<Block, HarvesterBlock> HARVESTER = BLOCKS.register("harvester",
            () -> new HarvesterBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.EMERALD)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> 7)));

    /**
     * The supplier calls HARVESTER.get() only while the item registry is being filled, which
     * happens after blocks are registered, so the block exists by then; calling get() directly in
     * a field initializer would fail.
     */
    public static final DeferredHolder<Item, BlockItem> HARVESTER_ITEM = ITEMS.register("harvester",
            () -> new HarvesterBlockItem(HARVESTER.get(), new Item.Properties()));

    /**
     * build(null) passes no data-fixer type. The type is bound to the harvester block alone, so a
     * HarvesterBlockEntity is valid only at positions holding that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HarvesterBlockEntity>> HARVESTER_ENTITY =
            BLOCK_ENTITIES.register("harvester",
                    () -> BlockEntityType.Builder.of(HarvesterBlockEntity::new, HARVESTER.get()).build(null));

    // The Pasture: a see-through, non-suffocating block.
    public static final DeferredHolder<Block, PastureBlock> PASTURE = BLOCKS.register("pasture",
            () -> new PastureBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> 4)
                    .noOcclusion()
                    .isViewBlocking((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)));

    public static final DeferredHolder<Item, BlockItem> PASTURE_ITEM = ITEMS.register("pasture",
            () -> new PastureBlockItem(PASTURE.get(), new Item.Properties()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PastureBlockEntity>> PASTURE_ENTITY =
            BLOCK_ENTITIES.register("pasture",
                    () -> BlockEntityType.Builder.of(PastureBlockEntity::new, PASTURE.get()).build(null));

    /**
     * requiresCorrectToolForDrops means mining it without a suitable tool yields no drop.
     */
    public static final DeferredHolder<Block, AnomalizerBlock> ANOMALIZER = BLOCKS.register("anomalizer",
            () -> new AnomalizerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(4.0F, 12.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> 9)
                    .requiresCorrectToolForDrops()));

    public static final DeferredHolder<Item, BlockItem> ANOMALIZER_ITEM = ITEMS.register("anomalizer",
            () -> new AnomalizerBlockItem(ANOMALIZER.get(), new Item.Properties()));

    // Capsule and pipe are registered without an item form.
    public static final DeferredHolder<Block, AnomalizerCapsuleBlock> ANOMALIZER_CAPSULE = BLOCKS.register("anomalizer_capsule",
            () -> new AnomalizerCapsuleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(4.0F, 12.0F)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> 7)
                    .noOcclusion()
                    .noCollission()
                    .isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .requiresCorrectToolForDrops()));

    /**
     * Unlike the capsule, the pipe keeps its collision and has no view-blocking or suffocation
     * overrides. noOcclusion only stops it from hiding neighbouring faces when rendering.
     */
    public static final DeferredHolder<Block, AnomalizerPipeBlock> ANOMALIZER_PIPE = BLOCKS.register("anomalizer_pipe",
            () -> new AnomalizerPipeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(4.0F, 12.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> 8)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    /**
     * Only the anomalizer block is valid for this type, so the capsule and pipe carry no block
     * entity of this kind.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AnomalizerBlockEntity>> ANOMALIZER_ENTITY =
            BLOCK_ENTITIES.register("anomalizer",
                    () -> BlockEntityType.Builder.of(AnomalizerBlockEntity::new, ANOMALIZER.get()).build(null));

    /**
     * Epic rarity colours the item name; both this item and the prism stack to the normal 64.
     */
    public static final DeferredHolder<Item, AeonQuillItem> AEON_QUILL = ITEMS.register("aeon_quill",
            () -> new AeonQuillItem(new Item.Properties().stacksTo(64).rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, ChromaPrismItem> CHROMA_PRISM = ITEMS.register("chroma_prism",
            () -> new ChromaPrismItem(new Item.Properties().stacksTo(64).rarity(Rarity.EPIC)));

    public static final DeferredHolder<Item, PhotoStripItem> PHOTO_STRIP = ITEMS.register("photo_strip",
            () -> new PhotoStripItem(new Item.Properties().stacksTo(1)));

    /**
     * A stack size of 1 keeps each staff in its own slot.
     */
    public static final DeferredHolder<Item, MonarchStaffItem> LITTLE_MONARCH = ITEMS.register("little_monarch",
            () -> new MonarchStaffItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    // Trophies: blast-proof and not movable by pistons.
    public static final DeferredHolder<Block, TrophyBlock> TROPHY_GOLD = trophy("trophy_gold");
    public static final DeferredHolder<Block, TrophyBlock> TROPHY_SILVER = trophy("trophy_silver");
    public static final DeferredHolder<Block, TrophyBlock> TROPHY_BRONZE = trophy("trophy_bronze");

    /**
     * The items are registered after all three blocks, and each trophyItem supplier resolves its
     * block holder lazily, so the order of these fields matters only for the register references.
     */
    public static final DeferredHolder<Item, BlockItem> TROPHY_GOLD_ITEM = trophyItem("trophy_gold", TROPHY_GOLD);
    public static final DeferredHolder<Item, BlockItem> TROPHY_SILVER_ITEM = trophyItem("trophy_silver", TROPHY_SILVER);
    public static final DeferredHolder<Item, BlockItem> TROPHY_BRONZE_ITEM = trophyItem("trophy_bronze", TROPHY_BRONZE);

    /**
     * One block entity type is shared by all three trophy blocks, so TrophyBlockEntity has to
     * serve gold, silver and bronze alike.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrophyBlockEntity>> TROPHY_ENTITY =
            BLOCK_ENTITIES.register("trophy",
                    () -> BlockEntityType.Builder.of(TrophyBlockEntity::new,
                            TROPHY_GOLD.get(), TROPHY_SILVER.get(), TROPHY_BRONZE.get()).build(null));

    /**
     * Hardness 1 makes a trophy quick to mine. Every variant gets the same gold map colour and
     * properties, so only the registry id tells them apart.
     */
    private static DeferredHolder<Block, TrophyBlock> trophy(String id) {
        return BLOCKS.register(id, () -> new TrophyBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.GOLD)
                .strength(1.0F, 3_600_000.0F)
                .sound(SoundType.METAL)
                .noOcclusion()
                .pushReaction(PushReaction.BLOCK)));
    }

    /**
     * Takes the block holder rather than the block itself, so get() is deferred until the item
     * registry pass.
     */
    private static DeferredHolder<Item, BlockItem> trophyItem(String id, DeferredHolder<Block, TrophyBlock> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(),
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    }

    private CylaRoBlocks() {}

    /**
     * Runs for each creative tab as it is built. The key comparisons route items into the
     * functional blocks, tools and combat tabs, and any other tab gets nothing from here. The
     * capsule and pipe have no item form, so they cannot be listed.
     */
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(HARVESTER_ITEM.get());
            event.accept(PASTURE_ITEM.get());
            event.accept(ANOMALIZER_ITEM.get());
            event.accept(TROPHY_GOLD_ITEM.get());
            event.accept(TROPHY_SILVER_ITEM.get());
            event.accept(TROPHY_BRONZE_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(AEON_QUILL.get());
            event.accept(CHROMA_PRISM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(LITTLE_MONARCH.get());
        }
    }
}
