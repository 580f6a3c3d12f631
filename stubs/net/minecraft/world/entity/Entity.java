// Stand-in for Minecraft (host): something in a level with an id, a position and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float xRot, yRot;
    protected float width = 0.6F, height = 1.8F, eyeHeight = 1.62F;
    private final CompoundTag persistentData = new CompoundTag();
    private boolean removed, shiftKeyDown;
    public int tickCount;
    private static int lastId;
    private final int id = ++lastId;

    protected Entity(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }
    public int getId() { return id; }
    public String getScoreboardName() { return uuid.toString(); }
    public PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public Level level() { return level; }
    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }
    public CompoundTag getPersistentData() { return persistentData; }

    public void tick() { tickCount++; }
    /**
     * Only sets a flag here; Minecraft also takes the entity out of its level.
     */
    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean isPickable() { return false; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public Vec3 getEyePosition() { return new Vec3(x, y + eyeHeight, z); }
    /**
     * Movement is discarded here; Minecraft stores it as the entity's velocity.
     */
    public void setDeltaMovement(double dx, double dy, double dz) {}

    public void setYRot(float yaw) { yRot = yaw; }

    /** Unit look vector: yaw 0 faces south (+z), pitch 90 faces down. */
    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored here; Minecraft blends the previous tick's rotation into the
        // result.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The horizontal facing of the yaw. */
    public Direction getDirection() {
        return switch (Math.floorMod(Math.round(yRot / 90.0F), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Tied to the shift key here; Minecraft checks the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    /** Nothing rides anything in the stand-in. */
    public Entity getVehicle() { return null; }
    public boolean isPassenger() { return getVehicle() != null; }
}
