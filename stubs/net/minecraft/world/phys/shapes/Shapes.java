// Stand-in for Minecraft (host): making and joining shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    /**
     * Unlike Minecraft, which merges the union into one voxel shape, this only appends each
     * shape's boxes, so overlapping boxes stay separate in toAabbs().
     */
    public static VoxelShape or(VoxelShape a, VoxelShape... more) {
        List<AABB> all = new ArrayList<>(a.boxes);
        for (VoxelShape s : more) all.addAll(s.boxes);
        return new VoxelShape(all);
    }
}
