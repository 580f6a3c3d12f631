// Stand-in for Minecraft (host): an item kind, its properties and the use hooks items override.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The item that places this block; a block nobody made an item for gets a plain BlockItem. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        // A block with no item gets a new BlockItem, whose constructor files it in BY_BLOCK,
        // whereas the game returns the air item.
        return item != null ? item : new BlockItem(block, new Properties());
    }

    @Override
    public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingDuration) {}
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingDuration) {}
    public void inventoryTick(ItemStack stack, Level level, Entity owner, int slot, boolean isSelected) {}
    /** Whether mining the block with this item makes it drop; only a tool is ever right. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int getBarWidth(ItemStack stack) { return 0; }
    public int getBarColor(ItemStack stack) { return 0; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public interface TooltipContext {
        /**
         * The level is ignored and the context holds nothing, whereas the game's context carries
         * the level's registries.
         */
        static TooltipContext of(Level level) { return new TooltipContext() {}; }
    }

    /**
     * rarity and attributes are ignored and durability stores no max damage, whereas the game
     * keeps all three on the item.
     */
    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int max) { maxStackSize = max; return this; }
        public Properties rarity(Rarity r) { return this; }
        /** A damageable item does not stack. */
        public Properties durability(int maxDamage) { return stacksTo(1); }
        public Properties attributes(net.minecraft.world.item.component.ItemAttributeModifiers modifiers) { return this; }
    }
}
