// Stand-in for Minecraft (host): a creative tab and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class CreativeModeTab {
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) {
        generator = b.generator;
    }

    public static Builder builder() { return new Builder(); }

    /** Runs the tab's generator and returns what it listed. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        if (generator != null) generator.accept(new ItemDisplayParameters(), item -> out.add(new ItemStack(item)));
        return out;
    }

    public static final class ItemDisplayParameters {}

    public interface Output { void accept(ItemLike item); }

    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }

    public static final class Builder {
        private DisplayItemsGenerator generator;

        /**
         * Title and icon are ignored here, whereas the game's builder keeps both for the tab's
         * display.
         */
        public Builder title(Component t) { return this; }
        public Builder icon(Supplier<ItemStack> i) { return this; }
        public Builder displayItems(DisplayItemsGenerator g) { generator = g; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
