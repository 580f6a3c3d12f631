// Stand-in for Minecraft (host): the vanilla effects the mod names.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect WITHER = new MobEffect("wither");
}
