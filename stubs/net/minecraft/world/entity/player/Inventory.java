// Stand-in for Minecraft (host): a player's 36 slots (0-8 hotbar), 4 armour slots (36-39) and off hand (40).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int MAIN = 36, OFFHAND = 40;
    public final Player player;
    private final ItemStack[] items = new ItemStack[41];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }

    public ItemStack getSelected() { return items[selected]; }

    /** Merges into matching stacks, then fills empty main slots; the stack shrinks by what went in. True when all of it fitted. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < MAIN && !stack.isEmpty(); i++) {
                ItemStack in = items[i];
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int moved = Math.min(stack.getCount(), in.getMaxStackSize() - in.getCount());
                    if (moved > 0) { in.grow(moved); stack.shrink(moved); }
                } else if (pass == 1 && in.isEmpty()) {
                    items[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
                }
            }
        }
        return stack.isEmpty();
    }

    /** Every item's inventoryTick, as the game runs it each player tick. */
    public void tick() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) items[i].getItem().inventoryTick(items[i], player.level(), player, i, i == selected);
        }
    }
}
