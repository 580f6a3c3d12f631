// Stand-in for Minecraft (host): kinds of menu screens (generic chests by row count).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>();
    public static final MenuType<AbstractContainerMenu> GENERIC_9x5 = new MenuType<>();

    private MenuType() {}
}
