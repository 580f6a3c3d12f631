// Stand-in for Minecraft (host): what every block does by default, and the properties blocks are built with.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}

    /** A block with a block entity loses it when the block itself changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState other, LevelAccessor level,
            BlockPos pos, BlockPos otherPos) {
        return state;
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /**
     * Only the collision, replaceable and correct-tool flags are kept. Map colour, strength,
     * sound, light, emission, occlusion, view, suffocation and push settings are dropped, while
     * Minecraft keeps them all.
     */
    public static class Properties {
        boolean hasCollision = true, replaceable, requiresCorrectTool;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) { return this; }
        public Properties strength(float destroy, float resist) { return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType sound) { return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectTool = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
        public Properties emissiveRendering(StatePredicate p) { return this; }
        /**
         * Minecraft also turns off occlusion here; this stub clears only the collision flag.
         */
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties noOcclusion() { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties pushReaction(PushReaction r) { return this; }
        public Properties replaceable() { replaceable = true; return this; }
    }
}
