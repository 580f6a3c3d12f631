// Stand-in for Minecraft (host): a player: profile, inventory, abilities and hands.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Does not override getMainArm, so every player here is right-handed, whereas in the game a
 * player's main arm follows the main hand set in their options.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public Component getName() { return Component.literal(profile.getName()); }
    @Override public String getScoreboardName() { return profile.getName(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND, stack);
    }

    /** The block drops for this player: it needs no tool, or the held item is the right one. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        ItemStack held = getItemInHand(InteractionHand.MAIN_HAND);
        return !state.requiresCorrectToolForDrops() || !held.isEmpty() && held.getItem().isCorrectToolForDrops(held, state);
    }

    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }
}
