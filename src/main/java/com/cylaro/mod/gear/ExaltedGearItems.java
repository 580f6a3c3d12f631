package com.cylaro.mod.gear;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ExaltedGearItems {
    private ExaltedGearItems() {}

    /**
     * Shares the "cylaro" namespace with PrimeMegaItems.ITEMS, so ids must not clash. Holders
     * resolve only after ITEMS is registered on the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "cylaro");

    public static final DeferredHolder<Item, Item> EXALTED_SHIELD = ITEMS.register("exalted_shield", ExaltedShieldItem::new);
    public static final DeferredHolder<Item, Item> EXALTED_SWORD = ITEMS.register("exalted_sword", ExaltedSwordItem::new);
    public static final DeferredHolder<Item, Item> EXALTED_BOW = ITEMS.register("exalted_bow", ExaltedBowItem::new);
}
