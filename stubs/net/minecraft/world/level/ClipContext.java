// Stand-in for Minecraft (host): a ray trace from one point to another against block shapes.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final CollisionContext collision;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collision) {
        this.from = from;
        this.to = to;
        this.collision = collision;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public CollisionContext collisionContext() {
        return collision;
    }

    /** Which shape of a block stops the trace: only the collision shape is used here. */
    public enum Block { COLLIDER }

    /** Which fluids stop the trace: none (the stand-in has no fluids). */
    public enum Fluid { NONE }
}
