/*
 * A hold-to-use staff that, on the server, traces a spray arc every tick of use from a computed
 * staff-head position. It queues a Wither effect for any living target it crosses, excluding
 * players and Pixelmon entities, and the effect lands once the arc's flight time has passed.
 * Charge lives in the stack's custom data: one point is spent every FIRE_EVERY ticks of use, and
 * one point is regained every REFILL_EVERY ticks while the staff is carried but not in use. Queued
 * hits wait in a static list until settle, called each server tick by MonarchTick, applies them.
 */
package com.cylaro.mod.monarch;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractBaseEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MonarchStaffItem extends Item {

    /**
     * Full charge; a stack with no stored value reads as full.
     */
    public static final int MAX_CHARGE = 30;
    /**
     * Ticks of use per charge point, so a full staff sprays for about 30 * 4 = 120 ticks.
     */
    private static final int FIRE_EVERY = 4;
    /**
     * Refill runs on the holder's tickCount, so going from empty to full takes 30 * 20 = 600
     * ticks.
     */
    private static final int REFILL_EVERY = 20;
    /**
     * Wither runs 160 ticks at amplifier 1, which is level II.
     */
    private static final int WITHER_TICKS = 160;
    private static final int WITHER_AMPLIFIER = 1;

    private static final String CHARGE_KEY = "MonarchCharge";

    public MonarchStaffItem(Properties properties) {
        super(properties);
    }

    public static int charge(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null && data.copyTag().contains(CHARGE_KEY)) {
            // Stored values are clamped into 0..MAX_CHARGE when read.
            return Math.max(0, Math.min(MAX_CHARGE, data.copyTag().getInt(CHARGE_KEY)));
        }
        return MAX_CHARGE;
    }

    private static void setCharge(ItemStack stack, int value) {
        int clamped = Math.max(0, Math.min(MAX_CHARGE, value));
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        // Works on a copy of the existing custom data so other keys survive, then replaces the
        // component.
        CompoundTag tag = existing == null ? new CompoundTag() : existing.copyTag();
        tag.putInt(CHARGE_KEY, clamped);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 pixels is a full bar: 15 of 30 charge gives round(6.5) = 7.
        return Math.round(13.0F * charge(stack) / MAX_CHARGE);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Blends each channel from (122,76,158) when empty to (236,242,255) when full; half charge
        // gives (179,159,207).
        float ratio = charge(stack) / (float) MAX_CHARGE;
        int r = Math.round(122.0F + (236.0F - 122.0F) * ratio);
        int g = Math.round(76.0F + (242.0F - 76.0F) * ratio);
        int b = Math.round(158.0F + (255.0F - 158.0F) * ratio);
        return (r << 16) | (g << 8) | b;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An empty staff fails the use so no hold starts; the message and sound are sent only from
        // the server.
        if (charge(stack) <= 0) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.literal("§8The throne is dry. Rest the staff."), true);
                level.playSound(null, player.blockPosition(), SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.4F, 0.55F);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide()) {
            level.playSound(null, player.blockPosition(), SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.7F, 0.75F);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Long enough that a hold lasts until release or until onUseTick stops it on empty charge.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingDuration) {
        // All charge and spray work happens only on the server.
        if (!(level instanceof ServerLevel server)) return;

        int current = charge(stack);
        if (current <= 0) {
            user.stopUsingItem();
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("§8The throne is dry. Rest the staff."), true);
            }
            server.playSound(null, user.blockPosition(), SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.4F, 0.55F);
            return;
        }

        // Ticks since the hold began, counted down from getUseDuration.
        int usedTicks = getUseDuration(stack, user) - remainingDuration;
        // Spraying still happens on the tick that spends the last point; the next tick stops the
        // use.
        if (usedTicks % FIRE_EVERY == 0) {
            setCharge(stack, current - 1);
        }
        spray(server, user, usedTicks);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity owner, int slot, boolean isSelected) {
        if (level.isClientSide() || !(owner instanceof LivingEntity living)) return;
        // No refill for the exact stack currently in use.
        if (living.isUsingItem() && living.getUseItem() == stack) return;
        int current = charge(stack);
        if (current >= MAX_CHARGE) return;
        if (living.tickCount % REFILL_EVERY == 0) {
            setCharge(stack, current + 1);
        }
    }

    private void spray(ServerLevel level, LivingEntity user, int usedTicks) {
        // Emit from the staff's head rather than the eye.
        Vec3 muzzle = staffHead(user);
        Vec3 eye = user.getEyePosition();
        Vec3 look = user.getViewVector(1.0F);

        // Aim at the point CONVERGE blocks out along the player's view ray.
        Vec3 target = eye.add(look.scale(CONVERGE));
        // The direction runs from the offset muzzle to that point, so the jet crosses the
        // crosshair line there.
        Vec3 direction = target.subtract(muzzle).normalize();

        MonarchSpray.Arc arc = MonarchSpray.trace(level, user, muzzle, direction,
                MonarchStaffItem::sprayable);

        // The first creature the arc crosses is withered once the jet's flight time has passed.
        if (arc.struck() instanceof LivingEntity victim) {
            // Each tick whose arc crosses a target queues its own landing, due flightTicks after
            // now.
            PENDING.add(new Landing(level, victim, user, level.getGameTime() + arc.flightTicks()));
        }

        // Sounds are keyed to usedTicks: the slide plays at multiples of 4, the wet step at 2 mod
        // 8, and the impact at 0 mod 8 only when the arc hit something.
        if (usedTicks % FIRE_EVERY == 0) {
            level.playSound(null, muzzle.x, muzzle.y, muzzle.z,
                    SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.PLAYERS, 0.5F, 1.35F + level.random.nextFloat() * 0.15F);
        }
        if (usedTicks % (FIRE_EVERY * 2) == 2) {
            level.playSound(null, muzzle.x, muzzle.y, muzzle.z,
                    SoundEvents.WET_GRASS_STEP, SoundSource.PLAYERS, 0.3F, 0.7F + level.random.nextFloat() * 0.15F);
        }
        if (usedTicks % (FIRE_EVERY * 2) == 0 && arc.hit() != null) {
            Vec3 end = arc.end();
            level.playSound(null, end.x, end.y, end.z,
                    SoundEvents.MUD_FALL, SoundSource.PLAYERS, 0.45F, 0.9F + level.random.nextFloat() * 0.2F);
        }
    }

    /**
     * Keeps the level so settle compares against that level's own game time.
     */
    private record Landing(ServerLevel level, LivingEntity victim, LivingEntity thrower, long dueAt) {}

    /**
     * Copy-on-write so settle can remove entries while iterating its snapshot.
     */
    private static final List<Landing> PENDING = new CopyOnWriteArrayList<>();

    private static final double CONVERGE = 11.0;

    /**
     * Base arm pitch in radians used by staffHead.
     */
    private static final float ARM_X = -0.78F;
    private static final float ARM_BREATH = 0.035F;
    private static final float ARM_SWING_KEEP = 0.12F;

    /**
     * Walk-animation distance of one full stride; stride maps swing onto a 0..1 phase of it.
     */
    private static final float SWING_CYCLE = 9.43138F;
    private static final float STEP_LIFT = 0.1F;
    private static final float STEP_TILT = 0.21F;
    /**
     * Stride phase at which the step lift begins.
     */
    private static final float LIFT_WINDOW = 0.5F;

    private static final float CROUCH_HAND_DROP = 0.2645F;

    private static final float MODEL_SCALE = 0.9375F;

    /**
     * Tip point in item-model space, recentered by -0.5 in staffHead before rotation.
     */
    private static final double MOUTH_X = 0.5;
    private static final double MOUTH_Y = 1.75F - 0.015625F;
    private static final double MOUTH_Z = 0.43125;

    /**
     * Entries come off the list once due, whether or not the victim survives; a living victim gets
     * Wither credited to the thrower.
     */
    public static void settle(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        for (Landing p : PENDING) {
            if (p.level().getGameTime() < p.dueAt()) continue;
            PENDING.remove(p);
            LivingEntity victim = p.victim();
            if (victim == null || !victim.isAlive()) continue;
            victim.addEffect(new MobEffectInstance(
                    MobEffects.WITHER, WITHER_TICKS, WITHER_AMPLIFIER, false, true, true),
                    p.thrower());
        }
    }

    /**
     * Rebuilds the held-staff model transform by hand, carrying a fixed tip point through item,
     * arm, scale and body-yaw steps to get the staff head's world position.
     */
    private static Vec3 staffHead(LivingEntity user) {
        HumanoidArm mainArm = user.getMainArm();
        // Off-hand use takes the arm opposite the main arm.
        HumanoidArm arm = user.getUsedItemHand() == InteractionHand.OFF_HAND
                ? (mainArm == HumanoidArm.LEFT ? HumanoidArm.RIGHT : HumanoidArm.LEFT)
                : mainArm;
        boolean left = arm == HumanoidArm.LEFT;

        boolean mounted = user.isPassenger() && user.getVehicle() != null;
        // Mounted or dead users hold still: swing and speed are 0, so lift and sway vanish and
        // only the bob remains.
        boolean animating = !mounted && user.isAlive();
        float swing = animating ? user.walkAnimation.position(1.0F) : 0.0F;
        float speed = animating ? Math.min(1.0F, user.walkAnimation.speed(1.0F)) : 0.0F;
        if (user.isBaby()) swing *= 3.0F;

        float t = stride(swing);
        float lift = lift(t) * speed;
        float bob = Mth.sin((user.tickCount + 1.0F) * 0.067F) * 0.035F;
        // Adding pi for the right arm puts the two arms' sway in antiphase.
        float sway = -0.12F * speed * Mth.cos(
                swing * 0.6662F + (float) Math.PI * (left ? 0.0F : 1.0F));

        float pitch = ARM_X + bob + sway;
        double sideSign = left ? -1.0 : 1.0;

        // The order of these steps is the transform chain; reordering them moves the head.
        double[] p = {MOUTH_X, MOUTH_Y, MOUTH_Z};
        add(p, -0.5, -0.5, -0.5);
        rotX(p, Math.PI / 2.0);
        add(p, sideSign * 0.03125, 0.0625, 0.0);
        add(p, 0.0, 0.0, (STEP_LIFT * lift + (user.isCrouching() ? CROUCH_HAND_DROP : 0.0F)) / MODEL_SCALE);
        rotX(p, pitch - STEP_TILT * lift);
        if (lift > 0.0F) {
            add(p, 0.0, 0.05F * lift, 0.0);
            rotX(p, -0.0945F * lift);
        }
        add(p, sideSign / 16.0, 0.125F, -10.0F / 16.0F);
        rotY(p, Math.PI);
        rotX(p, -Math.PI / 2.0);
        rotX(p, pitch);
        add(p, (left ? 5.0 : -5.0) / 16.0, 0.125F, 0.0);
        add(p, 0.0, -1.501, 0.0);
        // Scale and flip x and y before the yaw; rotating by 180 minus body yaw turns the offset
        // into world space around the entity's feet.
        p[0] *= MODEL_SCALE; p[1] *= MODEL_SCALE; p[2] *= MODEL_SCALE;
        p[0] = -p[0]; p[1] = -p[1];
        rotY(p, Math.toRadians(180.0 - user.yBodyRot));

        return new Vec3(user.getX() + p[0], user.getY() + p[1], user.getZ() + p[2]);
    }

    private static void add(double[] p, double x, double y, double z) {
        p[0] += x; p[1] += y; p[2] += z;
    }

    /**
     * Rotates p about the x axis by a radians, in place.
     */
    private static void rotX(double[] p, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        double y = p[1], z = p[2];
        p[1] = y * c - z * s;
        p[2] = y * s + z * c;
    }

    /**
     * Rotates p about the y axis by a radians, in place.
     */
    private static void rotY(double[] p, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        double x = p[0], z = p[2];
        p[0] = x * c + z * s;
        p[2] = -x * s + z * c;
    }

    private static float stride(float swing) {
        float t = swing % SWING_CYCLE;
        // Java's % keeps the sign, so -1 becomes 8.43138, a phase of about 0.894.
        if (t < 0.0F) t += SWING_CYCLE;
        return t / SWING_CYCLE;
    }

    /**
     * Zero for the first half of the stride, then a smoothstep rise to 1 over the next 45% of the
     * rest, then a cubic fall back to 0; t = 0.75 gives about 0.954.
     */
    private static float lift(float t) {
        if (t < LIFT_WINDOW) return 0.0F;
        float u = (t - LIFT_WINDOW) / (1.0F - LIFT_WINDOW);
        if (u < 0.45F) {
            u /= 0.45F;
            return u * u * (3.0F - 2.0F * u);
        }
        u = (u - 0.45F) / 0.55F;
        return 1.0F - (u * u * u * 0.5F + u * 0.5F);
    }

    /**
     * Players and Pixelmon entities are never targets; others must be alive and pickable.
     */
    private static boolean sprayable(Entity entity) {
        if (entity instanceof Player) return false;
        if (entity instanceof AbstractBaseEntity) return false;
        return entity.isAlive() && entity.isPickable();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.cylaro.little_monarch.desc1"));
        tooltip.add(Component.translatable("item.cylaro.little_monarch.desc2"));
        tooltip.add(Component.translatable("item.cylaro.little_monarch.desc3"));
        // The last line is filled with the current and maximum charge.
        tooltip.add(Component.translatable("item.cylaro.little_monarch.desc4", charge(stack), MAX_CHARGE));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
