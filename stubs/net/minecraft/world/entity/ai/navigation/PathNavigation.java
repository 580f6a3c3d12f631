// Stand-in for Minecraft (host): walks a mob in a straight line to its target (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    /** Steps speed * 0.25 blocks a tick toward the target. */
    public void tick() {
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        double step = speed * 0.25;
        if (to.length() <= step) {
            mob.setPos(target.x, target.y, target.z);
            target = null;
        } else {
            Vec3 p = mob.position().add(to.normalize().scale(step));
            mob.setPos(p.x, p.y, p.z);
        }
    }
}
