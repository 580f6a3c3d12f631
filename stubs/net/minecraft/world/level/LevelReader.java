// Stand-in for Minecraft (host): a readable level with a build height.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    int getMinBuildHeight();

    int getMaxBuildHeight();
}
