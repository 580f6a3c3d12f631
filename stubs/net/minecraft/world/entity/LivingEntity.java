// Stand-in for Minecraft (host): an entity with effects and an item it can be using.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(Level level) { super(level); }

    /**
     * Always stores the new instance over any old one for that effect and returns true, whereas
     * the game refuses effects the entity cannot take and merges with an existing effect,
     * returning false when nothing changed.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    @Override public boolean isPickable() { return isAlive(); }
    public boolean isBaby() { return false; }
    /**
     * Fixed to RIGHT for every living entity here, whereas mobs in the game can be left-handed.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Letting go of the use button: the item hears releaseUsing, then use stops. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    /** Ticks the item in use (onUseTick, then one tick less left) and counts effects down. */
    @Override
    public void tick() {
        super.tick();
        if (isUsingItem()) {
            if (useItem != getItemInHand(usedHand)) stopUsingItem();
            else {
                useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
                if (isUsingItem() && --useItemRemaining <= 0) stopUsingItem();
            }
        }
        effects.values().removeIf(e -> e.tickDown() <= 0);
    }
}
