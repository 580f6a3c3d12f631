/*
 * Simulates a falling spray jet one step at a time on the server. Each step adds gravity, clips
 * the move against block colliders, then applies friction, and the trace stops at the first block
 * hit or the step limit. The recorded polyline is then checked against nearby entities, and an
 * entity crossing takes priority over the block hit. A static per-game-tick step budget is shared
 * by every trace call and caps the total simulation work done in one tick.
 */
package com.cylaro.mod.monarch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class MonarchSpray {

    /**
     * Launch speed in blocks per step; the direction is normalized first, so this is the exact
     * starting speed.
     */
    public static final double LAUNCH = 1.25;

    public static final double GRAVITY = 0.02;

    public static final double FRICTION = 0.9;

    /**
     * Longest arc in steps, and the most one trace can draw from the shared budget.
     */
    public static final int MAX_STEPS = 40;

    /**
     * Added to entity boxes so near misses still count.
     */
    private static final double HIT_MARGIN = 0.3;

    /**
     * Steps allowed across all traces in one game tick: 2000 / 40 gives 50 full-length arcs.
     */
    private static final int TICK_BUDGET = 2000;

    private MonarchSpray() {}

    public static Vec3 fall(Vec3 v) {
        return v.subtract(0.0, GRAVITY, 0.0);
    }

    public static Vec3 slow(Vec3 v) {
        return v.scale(FRICTION);
    }

    /**
     * Game tick the budget was last reset for; MIN_VALUE makes the first call reset it.
     */
    private static long budgetTick = Long.MIN_VALUE;
    private static int budgetLeft;

    public record Arc(List<Vec3> path, HitResult hit, int flightTicks) {
        /**
         * A real hit gives its contact point; a null or MISS hit falls back to the last path
         * point.
         */
        public Vec3 end() {
            return hit != null && hit.getType() != HitResult.Type.MISS
                    ? hit.getLocation() : path.get(path.size() - 1);
        }

        public Entity struck() {
            return hit instanceof EntityHitResult ehr ? ehr.getEntity() : null;
        }

        public boolean hitBlock() {
            return hit instanceof BlockHitResult;
        }
    }

    public static Arc trace(ServerLevel level, LivingEntity shooter,
                            Vec3 origin, Vec3 direction, Predicate<Entity> entityFilter) {
        List<Vec3> path = new ArrayList<>(MAX_STEPS + 1);
        path.add(origin);
        Vec3 pos = origin;
        Vec3 vel = direction.normalize().scale(LAUNCH);
        CollisionContext ctx = CollisionContext.empty();
        BlockHitResult blockHit = null;
        // Once this tick's budget is spent this is 0, leaving a one-point path that yields no hit.
        int steps = Math.min(MAX_STEPS, budget(level));
        for (int i = 0; i < steps; i++) {
            // Gravity applies before the move and friction after, so the first step is 1.25 along
            // the direction minus 0.02 vertically.
            vel = fall(vel);
            Vec3 next = pos.add(vel);
            BlockHitResult bhr = level.clip(new ClipContext(pos, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ctx));
            if (bhr.getType() != HitResult.Type.MISS) {
                path.add(bhr.getLocation());
                blockHit = bhr;
                break;
            }
            path.add(next);
            pos = next;
            vel = slow(vel);
        }

        // The path already ends at any block contact, so an entity found here lies before the wall
        // and wins over it.
        Crossing ec = firstEntity(level, shooter, path, entityFilter);
        if (ec != null) {
            return new Arc(path, ec.hit(), ec.tick());
        }
        // flightTicks counts segments; a block-shortened final segment still counts as one.
        return new Arc(path, blockHit, Math.max(0, path.size() - 1));
    }

    private record Crossing(EntityHitResult hit, int tick) {}

    /**
     * Returns the earliest segment that crosses an entity box, picking the entity closest to that
     * segment's start; tick is the segment index, starting at 1.
     */
    private static Crossing firstEntity(ServerLevel level, LivingEntity shooter,
                                        List<Vec3> path, Predicate<Entity> filter) {
        if (path.size() < 2) return null;
        AABB bounds = new AABB(path.get(0), path.get(0));
        for (Vec3 p : path) bounds = bounds.minmax(new AABB(p, p));
        // A single entity query over the whole path's bounds, excluding the shooter, widened past
        // the hit margin.
        List<Entity> candidates = level.getEntities(shooter, bounds.inflate(HIT_MARGIN + 1.0), filter);
        if (candidates.isEmpty()) return null;
        for (int i = 1; i < path.size(); i++) {
            Vec3 from = path.get(i - 1);
            Vec3 to = path.get(i);
            Entity nearest = null;
            Vec3 nearestHit = null;
            double nearestDist = Double.MAX_VALUE;
            for (Entity e : candidates) {
                AABB box = e.getBoundingBox().inflate(HIT_MARGIN);
                Optional<Vec3> hit = box.clip(from, to);
                if (hit.isEmpty()) continue;
                double d = from.distanceToSqr(hit.get());
                if (d < nearestDist) { nearestDist = d; nearest = e; nearestHit = hit.get(); }
            }
            if (nearest != null) {
                return new Crossing(new EntityHitResult(nearest, nearestHit), i);
            }
        }
        return null;
    }

    /**
     * Grants up to MAX_STEPS from what remains this tick and deducts the full grant even if the
     * trace stops early.
     */
    private static int budget(ServerLevel level) {
        long now = level.getGameTime();
        if (now != budgetTick) { budgetTick = now; budgetLeft = TICK_BUDGET; }
        int step = Math.max(0, Math.min(MAX_STEPS, budgetLeft));
        budgetLeft -= step;
        return step;
    }
}
