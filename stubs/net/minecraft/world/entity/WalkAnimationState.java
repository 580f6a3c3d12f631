// Stand-in for Minecraft (host): a living entity's walk cycle (still unless something moves it).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float position, speed;

    public float position(float partialTicks) { return position; }
    public float speed(float partialTicks) { return speed; }
}
