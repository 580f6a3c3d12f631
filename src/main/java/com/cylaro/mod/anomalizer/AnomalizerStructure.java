package com.cylaro.mod.anomalizer;

import com.cylaro.mod.block.CylaRoBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The shape of the machine.
 *
 * <p>A three-tall console, a two-by-two glass capsule three blocks tall
 * standing two and three blocks to the console's right, and a pipe that runs
 * from above the console over to the top of the capsule.
 */
public final class AnomalizerStructure {

    private AnomalizerStructure() {}

    /** Blocks the console stands tall. */
    public static final int CONSOLE_HEIGHT = 3;

    /** Blocks the capsule stands tall. */
    public static final int TANK_HEIGHT = 3;

    /** Nearest and farthest capsule columns to the right of the console. */
    private static final int TANK_NEAR = 2;
    private static final int TANK_FAR = 3;

    /** Height above the console's base at which the pipe runs. */
    private static final int PIPE_Y = 3;

    /** Every block the structure will place. */
    public record Part(BlockPos pos, BlockState state) {}

    /** Every block of the structure for one console base and facing. */
    public static List<Part> layout(BlockPos origin, Direction face) {
        // Right is clockwise of face seen from above: a console facing NORTH builds toward EAST.
        Direction right = face.getClockWise();
        List<Part> parts = new ArrayList<>(16);

        BlockState console = CylaRoBlocks.ANOMALIZER.get()
                .defaultBlockState().setValue(AnomalizerBlock.FACING, face);
        // Three console blocks, origin to origin + 2; the pipe at PIPE_Y = 3 sits directly on the
        // top one.
        parts.add(new Part(origin, console.setValue(AnomalizerBlock.PART, AnomalizerBlock.Part.BASE)));
        parts.add(new Part(origin.above(), console.setValue(AnomalizerBlock.PART, AnomalizerBlock.Part.MID)));
        parts.add(new Part(origin.above(2), console.setValue(AnomalizerBlock.PART, AnomalizerBlock.Part.TOP)));

        BlockState glass = CylaRoBlocks.ANOMALIZER_CAPSULE.get()
                .defaultBlockState();
        // 2 columns right × 2 deep × 3 high = 12 capsule blocks; f = -1 is one block back, against
        // face.
        for (int r = TANK_NEAR; r <= TANK_FAR; r++) {
            for (int f = -1; f <= 0; f++) {
                for (int up = 0; up < TANK_HEIGHT; up++) {
                    // Bottom and top go by height and any layer between is MIDDLE, so TANK_HEIGHT
                    // can grow.
                    var seg = up == 0 ? AnomalizerCapsuleBlock.Segment.BOTTOM
                            : up == TANK_HEIGHT - 1 ? AnomalizerCapsuleBlock.Segment.TOP
                            : AnomalizerCapsuleBlock.Segment.MIDDLE;
                    parts.add(new Part(step(origin, face, right, r, f, up),
                            glass.setValue(AnomalizerCapsuleBlock.LEVEL, seg)));
                }
            }
        }

        BlockState pipe = CylaRoBlocks.ANOMALIZER_PIPE.get()
                .defaultBlockState().setValue(AnomalizerPipeBlock.FACING, right);

        // RISER: above the console
        parts.add(new Part(step(origin, face, right, 0, 0, PIPE_Y),
                pipe.setValue(AnomalizerPipeBlock.SHAPE, AnomalizerPipeBlock.Shape.RISER)));

        // RUN: between the console and the capsule
        parts.add(new Part(step(origin, face, right, 1, 0, PIPE_Y),
                pipe.setValue(AnomalizerPipeBlock.SHAPE, AnomalizerPipeBlock.Shape.RUN)));

        // DROP: over the capsule
        parts.add(new Part(step(origin, face, right, 2, 0, PIPE_Y),
                pipe.setValue(AnomalizerPipeBlock.SHAPE, AnomalizerPipeBlock.Shape.DROP)));

        return parts;
    }

    /** Cell relative to the anchor: r blocks to the right, f forward, up blocks up. */
    private static BlockPos step(BlockPos origin, Direction face, Direction right, int r, int f, int up) {
        return origin.relative(right, r).relative(face, f).above(up);
    }

    // ------------------------------------------------------------- building

    /**
     * Is there room? Everything except the anchor, which is already where it
     * belongs.
     *
     * <p>Every other cell must be replaceable and not a liquid, and the whole
     * structure must fit inside the build height.
     */
    public static boolean canForm(LevelReader level, BlockPos origin, Direction face) {
        // The anchor is skipped because it is already the console base.
        for (Part part : layout(origin, face)) {
            if (part.pos().equals(origin)) continue;
            // Liquids are refused even where they are replaceable.
            if (!level.getBlockState(part.pos()).canBeReplaced()) return false;
            if (level.getBlockState(part.pos()).liquid()) return false;
        }
        // The highest part is at origin + PIPE_Y: with origin at 316 and a build limit of 320 the
        // top is 319, which fits.
        return origin.getY() + PIPE_Y < level.getMaxBuildHeight()
                && origin.getY() >= level.getMinBuildHeight();
    }

    /** Lay down every part except the anchor, with full block updates. */
    public static void form(LevelAccessor level, BlockPos origin, Direction face) {
        // The anchor is left as it is. setBlock overwrites whatever stands in a cell, so canForm
        // is meant to pass first.
        for (Part part : layout(origin, face)) {
            if (part.pos().equals(origin)) continue;
            level.setBlock(part.pos(), part.state(), Block.UPDATE_ALL);
        }
    }

    /**
     * Remove every part that is still ours, writing air with full updates and
     * no drops.
     */
    public static void unform(Level level, BlockPos origin, Direction face) {
        // Unlike form, this includes the anchor. Cells whose block is no longer ours are left, so
        // a block placed in a gap survives.
        for (Part part : layout(origin, face)) {
            BlockState present = level.getBlockState(part.pos());
            if (!isOurs(present)) continue;
            level.setBlock(part.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
        }
    }

    private static boolean isOurs(BlockState state) {
        return state.is(CylaRoBlocks.ANOMALIZER.get())
                || state.is(CylaRoBlocks.ANOMALIZER_CAPSULE.get())
                || state.is(CylaRoBlocks.ANOMALIZER_PIPE.get());
    }

    // ------------------------------------------------------------ identity

    /**
     * Which console base does this part belong to?
     *
     * <p>Looks for console bases within four blocks in every direction and
     * returns the first whose layout contains {@code from}, or null.
     */
    public static BlockPos findBase(LevelReader level, BlockPos from) {
        // A part lies at most 3 right, 1 back and 3 up from its base, so a reach of 4 covers it: 9
        // × 9 × 9 = 729 cells. Where layouts overlap, the first base found wins.
        for (BlockPos candidate : BlockPos.betweenClosed(from.offset(-4, -4, -4), from.offset(4, 4, 4))) {
            BlockState state = level.getBlockState(candidate);
            if (!state.is(CylaRoBlocks.ANOMALIZER.get())
                    || state.getValue(AnomalizerBlock.PART) != AnomalizerBlock.Part.BASE) {
                continue;
            }

            Direction face = state.getValue(AnomalizerBlock.FACING);
            // betweenClosed reuses one mutable position, so it is copied before being kept.
            BlockPos base = candidate.immutable();

            for (Part part : layout(base, face)) {
                if (part.pos().equals(from)) {
                    return base;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------- connection anchors

    /** Centre of the capsule's floor, in world coordinates. */
    public static Vec3 tankCenter(BlockPos origin, Direction face) {
        Direction right = face.getClockWise();
        // Opposite corners of the 2×2 footprint. Their midpoint plus 0.5 is its centre: corners at
        // x 10 and 11 give 11.0, the shared edge.
        BlockPos nearEnd = step(origin, face, right, TANK_NEAR, -1, 0);
        BlockPos farEnd = step(origin, face, right, TANK_FAR, 0, 0);
        return new Vec3(
                (nearEnd.getX() + farEnd.getX()) / 2.0 + 0.5,
                // Just above the capsule floor.
                origin.getY() + 0.05,
                (nearEnd.getZ() + farEnd.getZ()) / 2.0 + 0.5
        );
    }

    /** Centre of the pipe's riser above the console. */
    public static Vec3 pipeStart(BlockPos origin, Direction face) {
        // Straight above the origin, so face is not needed.
        return new Vec3(
                origin.getX() + 0.5,
                origin.getY() + PIPE_Y + 0.5,
                origin.getZ() + 0.5
        );
    }

    /** Centre of the pipe's drop above the capsule. */
    public static Vec3 pipeEnd(BlockPos origin, Direction face) {
        Direction right = face.getClockWise();
        // Right offset PIPE_Y - 1 = 2 is the DROP column in layout; the two agree only while
        // PIPE_Y is 3.
        BlockPos drop = step(origin, face, right, PIPE_Y - 1, 0, PIPE_Y);
        return new Vec3(drop.getX() + 0.5, drop.getY() + 0.5, drop.getZ() + 0.5);
    }

    /** Usable height inside the capsule. */
    public static double tankInnerHeight() {
        // A fixed value, not derived from TANK_HEIGHT.
        return 2.55;
    }
}
