// Stand-in for Minecraft (host): a block's shape, kept as boxes in block units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public VoxelShape optimize() {
        return this;
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
