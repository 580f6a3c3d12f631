/*
 * Registers the mod's mega stone items under the "cylaro" namespace and offers some of them in
 * Pixelmon's held-items creative tab. Each holder pairs an item id with a PrimeMegaStoneItem built
 * from a Pokemon spec string and the mega form name that item stores. ITEMS must be registered on
 * the mod event bus before any holder's get() can resolve. addToCreativeTabs reads the holders
 * only after that point, when tabs are built.
 */
package com.cylaro.mod.mega;

import com.pixelmonmod.pixelmon.init.registry.CreativeModeTabRegistration;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class PrimeMegaItems {

    /**
     * Same "cylaro" namespace as ExaltedGearItems.ITEMS; item ids must stay unique across both
     * registers.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "cylaro");

    /**
     * Each supplier runs when the registry fires, not when the class loads. The spec "gengar
     * form:volcanic" ties this stone to Gengar in the volcanic form, and "mega_volcanic" is the
     * form name it stores.
     */
    public static final DeferredHolder<Item, Item> BURNTGENGARITE = ITEMS.register("burntgengarite",
            () -> new PrimeMegaStoneItem("gengar form:volcanic", "mega_volcanic"));
    public static final DeferredHolder<Item, Item> BURNTSHARPEDONITE = ITEMS.register("burntsharpedonite",
            () -> new PrimeMegaStoneItem("sharpedo form:volcanic", "mega_volcanic"));
    public static final DeferredHolder<Item, Item> BURNTAGGRONITE = ITEMS.register("burntaggronite",
            () -> new PrimeMegaStoneItem("aggron form:volcanic", "mega_volcanic"));
    public static final DeferredHolder<Item, Item> BURNTSTEELIXITE = ITEMS.register("burntsteelixite",
            () -> new PrimeMegaStoneItem("steelix form:volcanic", "mega_volcanic"));

    /**
     * The phantom stones follow the same pattern with the phantom form and "mega_phantom".
     */
    public static final DeferredHolder<Item, Item> PHANTOMLOPUNNITE = ITEMS.register("phantomlopunnite",
            () -> new PrimeMegaStoneItem("lopunny form:phantom", "mega_phantom"));
    public static final DeferredHolder<Item, Item> PHANTOMLUCARIONITE = ITEMS.register("phantomlucarionite",
            () -> new PrimeMegaStoneItem("lucario form:phantom", "mega_phantom"));
    public static final DeferredHolder<Item, Item> PHANTOMSABLENITE = ITEMS.register("phantomsablenite",
            () -> new PrimeMegaStoneItem("sableye form:phantom", "mega_phantom"));

    /**
     * These eight stones use a bare species spec and the shared form name "mega". They are the
     * only stones that addToCreativeTabs lists.
     */
    public static final DeferredHolder<Item, Item> TINKATITE = ITEMS.register("tinkatite",
            () -> new PrimeMegaStoneItem("tinkaton", "mega"));
    public static final DeferredHolder<Item, Item> ANNIHILITE = ITEMS.register("annihilite",
            () -> new PrimeMegaStoneItem("annihilape", "mega"));
    public static final DeferredHolder<Item, Item> URSHIFINITE = ITEMS.register("urshifinite",
            () -> new PrimeMegaStoneItem("urshifu", "mega"));
    public static final DeferredHolder<Item, Item> LILLIGITE = ITEMS.register("lilligite",
            () -> new PrimeMegaStoneItem("lilligant", "mega"));
    public static final DeferredHolder<Item, Item> WEAVITE = ITEMS.register("weavite",
            () -> new PrimeMegaStoneItem("weavile", "mega"));
    public static final DeferredHolder<Item, Item> TOXTRICITITE = ITEMS.register("toxtricitite",
            () -> new PrimeMegaStoneItem("toxtricity", "mega"));
    public static final DeferredHolder<Item, Item> HAXITE = ITEMS.register("haxite",
            () -> new PrimeMegaStoneItem("haxorus", "mega"));
    public static final DeferredHolder<Item, Item> VOLCARONITE = ITEMS.register("volcaronite",
            () -> new PrimeMegaStoneItem("volcarona", "mega"));

    /**
     * Called for every tab being built. The identity check on the tab key returns early for every
     * tab except held items. The volcanic and phantom stones are not added to any tab here.
     */
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabRegistration.HELD_ITEMS.getKey()) {
            return;
        }
        // Stones are accepted in this list order. Calling get() relies on ITEMS already being
        // registered, which is true by the time tabs are built.
        for (DeferredHolder<Item, Item> stone : List.of(TINKATITE, ANNIHILITE, URSHIFINITE, LILLIGITE, WEAVITE,
                TOXTRICITITE, HAXITE, VOLCARONITE)) {
            event.accept(stone.get());
        }
    }
}
