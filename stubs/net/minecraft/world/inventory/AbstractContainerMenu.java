// Stand-in for Minecraft (host): a server-side menu: its slots, the carried stack and plain click handling.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {}

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** The game sends changed slots to the client here; the stand-in has no client, the slots are read directly. */
    public void broadcastChanges() {}

    public abstract boolean stillValid(Player player);
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Vanilla-style handling: PICKUP takes, places, merges or swaps with the carried stack; QUICK_MOVE asks quickMoveStack. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        if (type != ClickType.PICKUP) return;
        ItemStack in = slot.getItem();
        if (carried.isEmpty()) {
            if (!in.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (in.isEmpty() || ItemStack.isSameItemSameComponents(in, carried)) {
                int room = slot.getMaxStackSize(carried) - in.getCount();
                int moved = Math.min(room, button == 0 ? carried.getCount() : 1);
                if (moved <= 0) return;
                if (in.isEmpty()) slot.set(carried.split(moved));
                else { in.grow(moved); carried.shrink(moved); }
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = in;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Called when the player closes it; a carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried))
            player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), carried));
        carried = ItemStack.EMPTY;
    }
}
