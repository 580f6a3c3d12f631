// Stand-in for Minecraft (host): the vanilla items the mod names, and a pickaxe to mine with, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item BARRIER = item("barrier");
    public static final Item BLACK_STAINED_GLASS_PANE = item("black_stained_glass_pane");
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item ENDER_EYE = item("ender_eye");
    public static final Item GRAY_DYE = item("gray_dye");
    public static final Item GRAY_STAINED_GLASS_PANE = item("gray_stained_glass_pane");
    public static final Item IRON_PICKAXE = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("minecraft", "iron_pickaxe"), new PickaxeItem(new Item.Properties()));
    public static final Item LEVER = item("lever");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item PAPER = item("paper");
    public static final Item REDSTONE = item("redstone");
    public static final Item SPECTRAL_ARROW = item("spectral_arrow");
    public static final Item SWEET_BERRIES = item("sweet_berries");
    public static final Item TIPPED_ARROW = item("tipped_arrow");

    /**
     * Each is a plain Item that stacks to 64 with no behaviour, whereas in the game the lever,
     * panes and barrier are block items, and the arrows and ender eye have their own classes.
     */
    private static Item item(String id) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", id),
                new Item(new Item.Properties()));
    }
}
