package com.cylaro.mod.pasture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Where a stall's animals are allowed to graze: a circle or a square around the stall's paddock
 * centre, or a shape drawn as a polygon relative to the stall.
 *
 * Circles and squares are parametric; only a drawn field is broken into cells.
 */
public final class PastureFieldShape {

    /**
     * Kinds are stored and sent over the network as these ints. The constructor turns any unknown
     * value into CIRCLE.
     */
    public static final int CIRCLE = 0;
    public static final int SQUARE = 1;
    /** The drawn shape: {@link #points} outlines it. */
    public static final int DRAWN = 2;

    /** How far, in blocks, a drawn outline's points may lie from the stall. */
    public static final int REACH = 40;
    /** How close, in blocks, a drawn field has to come to the stall. */
    public static final int TOUCH = 4;
    /** Largest radius of a circular field. */
    public static final int MAX_RADIUS = 27;

    /** Largest half-width of a square field. */
    public static final int MAX_HALF = 24;

    /**
     * This caps the outline at 120 vertices. parse, problem and read all enforce it, read as 240
     * ints.
     */
    public static final int MAX_POINTS = 120;

    /** Smallest area, in blocks, a drawn field may have. */
    public static final int MIN_AREA = 36;

    /** Largest area, in blocks, a drawn field may have: nine chunks. */
    public static final int AREA_CAP = 48 * 48;

    /** Smallest size of a circle or square field. */
    public static final int MIN_SIZE = 8;
    /** Size increment. */
    public static final int SIZE_STEP = 2;

    /**
     * A circle of radius 18 has an area of about 1018 blocks. It has no points, so its cell cache
     * stays an empty set.
     */
    public static final PastureFieldShape DEFAULT = new PastureFieldShape(CIRCLE, 18, new int[0]);

    private final int kind;
    private final int size;
    /** {@code x,z} pairs (half-blocks), outlining the {@link #DRAWN} shape. */
    private final int[] points;
    /**
     * The cache is filled on the first call to relativeCells. points is a private copy that is
     * never changed, so the cache can't go stale.
     */
    private Set<Long> cells;

    public PastureFieldShape(int kind, int size, int[] points) {
        // Size is kept as given here. Only sized clamps it.
        this.kind = kind == SQUARE || kind == DRAWN ? kind : CIRCLE;
        this.size = size;
        // The array is cloned, so later changes by the caller can't reach the shape or its cell
        // cache.
        this.points = points == null ? new int[0] : points.clone();
    }

    public static PastureFieldShape sized(int kind, int size) {
        int max = kind == SQUARE ? MAX_HALF : MAX_RADIUS;
        // Size is clamped into MIN_SIZE..max. A square of 30 becomes 24, and a circle of 3 becomes
        // 8. Any non-square kind, DRAWN included, becomes a circle.
        return new PastureFieldShape(kind == SQUARE ? SQUARE : CIRCLE, Math.max(MIN_SIZE, Math.min(max, size)), new int[0]);
    }

    public int kind() {
        return kind;
    }

    public int size() {
        return size;
    }

    /** The outline, in half-block units relative to the stall. Empty for the parametric kinds. */
    public int[] points() {
        // A copy is returned, so callers can't alter the outline behind the cache.
        return points.clone();
    }

    public int maxSize() {
        return kind == SQUARE ? MAX_HALF : MAX_RADIUS;
    }

    /** The field's centre: the paddock centre, or for a drawn field the painted cell nearest its centroid. */
    public Vec3 center(BlockPos base, Direction facing) {
        if (kind != DRAWN) {
            return PastureBlock.paddockCenter(base, facing, size);
        }
        Set<Long> inside = relativeCells();
        // With no painted cells, the field's centre falls back to the centre of the stall's block.
        if (inside.isEmpty()) {
            return Vec3.atCenterOf(base);
        }
        double sx = 0;
        double sz = 0;
        for (long key : inside) {
            sx += cellX(key) + 0.5;
            sz += cellZ(key) + 0.5;
        }
        sx /= inside.size();
        sz /= inside.size();
        // An L-shaped field's centroid can lie outside it; pull to the nearest cell actually painted,
        // so the centre is inside the field.
        long best = 0;
        double bestSq = Double.MAX_VALUE;
        for (long key : inside) {
            double dx = cellX(key) + 0.5 - sx;
            double dz = cellZ(key) + 0.5 - sz;
            if (dx * dx + dz * dz < bestSq) {
                bestSq = dx * dx + dz * dz;
                best = key;
            }
        }
        return new Vec3(base.getX() + cellX(best) + 0.5, base.getY() + 0.5, base.getZ() + cellZ(best) + 0.5);
    }

    /** Whether {@code (x, z)} in world space is inside the field belonging to the stall at {@code base}. */
    public boolean contains(BlockPos base, Direction facing, double x, double z) {
        if (kind == DRAWN) {
            // Converts to half-block units relative to the stall. x = base + 3.25 becomes 6.5.
            return insidePolygon((x - base.getX()) * 2, (z - base.getZ()) * 2);
        }
        Vec3 c = PastureBlock.paddockCenter(base, facing, size);
        double dx = x - c.x;
        double dz = z - c.z;
        return kind == SQUARE
                ? Math.abs(dx) <= size && Math.abs(dz) <= size
                : dx * dx + dz * dz <= (double) size * size;
    }

    /** The field's area in blocks. */
    public int area() {
        if (kind == SQUARE) {
            // The side is 2 × size, so size 8 gives 256 blocks.
            return 4 * size * size;
        }
        if (kind == CIRCLE) {
            // Radius 18 gives round(π × 324) = 1018.
            return (int) Math.round(Math.PI * size * size);
        }
        return relativeCells().size();
    }

    /**
     * How far out from the field's centre it reaches; for a drawn field, the distance to its farthest
     * corner, at least one block.
     */
    public double extent(BlockPos base, Direction facing) {
        if (kind == CIRCLE) {
            return size;
        }
        if (kind == SQUARE) {
            // Half the diagonal: size 24 reaches about 33.9.
            return size * Math.sqrt(2);
        }
        Vec3 c = center(base, facing);
        double far = 0;
        for (int i = 0; i + 1 < points.length; i += 2) {
            // Points are in half-blocks, hence the division by 2.0.
            double dx = base.getX() + points[i] / 2.0 - c.x;
            double dz = base.getZ() + points[i + 1] / 2.0 - c.z;
            far = Math.max(far, Math.sqrt(dx * dx + dz * dz));
        }
        return Math.max(far, 1);
    }

    /**
     * Somewhere to walk to for graze session {@code index} of {@code occupants}. In a circle each
     * session gets its own sector, with some randomness in angle and distance; in a square the spot is
     * random; in a drawn field it is a random point inside the outline.
     */
    public Vec3 roamSpot(BlockPos base, Direction facing, RandomSource random, int index, int occupants) {
        double y = base.getY() + 0.5;
        if (kind == CIRCLE) {
            Vec3 c = PastureBlock.paddockCenter(base, facing, size);
            // The full turn is split evenly between occupants. Zero occupants is treated as one.
            double slice = Math.PI * 2 / Math.max(1, occupants);
            // The jitter is ±0.7 of a slice, so neighbouring sectors overlap a little.
            double angle = slice * index + (random.nextDouble() - 0.5) * slice * 1.4;
            // The square root spreads points evenly over area. r runs from 0.3 to 0.95 of size,
            // which is 5.4 to 17.1 at radius 18.
            double r = size * (0.3 + 0.65 * Math.sqrt(random.nextDouble()));
            return new Vec3(c.x + Math.cos(angle) * r, y, c.z + Math.sin(angle) * r);
        }
        if (kind == SQUARE) {
            Vec3 c = PastureBlock.paddockCenter(base, facing, size);
            // Spots stay one block in from the edge, but reach is never less than 1.
            double reach = Math.max(1, size - 1);
            return new Vec3(c.x + (random.nextDouble() * 2 - 1) * reach, y,
                    c.z + (random.nextDouble() * 2 - 1) * reach);
        }
        // Drawn: pick random points inside the bounding box until one lands in the polygon.
        int[] box = bounds();
        for (int tries = 0; tries < 24; tries++) {
            // The box is in half-blocks and rx in blocks. insidePolygon wants half-blocks, hence
            // the doubling.
            double rx = box[0] / 2.0 + random.nextDouble() * (box[2] - box[0]) / 2.0;
            double rz = box[1] / 2.0 + random.nextDouble() * (box[3] - box[1]) / 2.0;
            if (insidePolygon(rx * 2, rz * 2)) {
                return new Vec3(base.getX() + rx, y, base.getZ() + rz);
            }
        }
        // no hit: fall back to the field's centre
        return center(base, facing);
    }

    /** Every column the field covers, encoded as {@code (x, z)} long keys — for the no-overlap scan. */
    public Set<Long> columns(BlockPos base, Direction facing) {
        Set<Long> out = new HashSet<>();
        if (kind == DRAWN) {
            for (long key : relativeCells()) {
                out.add(key(base.getX() + cellX(key), base.getZ() + cellZ(key)));
            }
            return out;
        }
        Vec3 c = PastureBlock.paddockCenter(base, facing, size);
        int x0 = (int) Math.floor(c.x - size);
        int x1 = (int) Math.floor(c.x + size);
        int z0 = (int) Math.floor(c.z - size);
        int z1 = (int) Math.floor(c.z + size);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double dx = x + 0.5 - c.x;
                double dz = z + 0.5 - c.z;
                // A column counts when its centre is inside. Squares use a strict bound and
                // circles an inclusive one.
                boolean in = kind == SQUARE ? Math.abs(dx) < size && Math.abs(dz) < size : dx * dx + dz * dz <= (double) size * size;
                if (in) {
                    out.add(key(x, z));
                }
            }
        }
        return out;
    }

    /**
     * Points spaced about {@code spacing} apart along the field's edge, for the preview to draw. The
     * circle is walked by angle; the square and a drawn field walk straight lines between their corners.
     */
    public List<Vec3> outline(BlockPos base, Direction facing, double spacing) {
        List<Vec3> out = new ArrayList<>();
        double y = base.getY() + 0.1;
        if (kind == CIRCLE) {
            Vec3 c = PastureBlock.paddockCenter(base, facing, size);
            // The circle gets at least 24 points. Radius 18 at spacing 1 gives ceil(113.1) = 114.
            int steps = Math.max(24, (int) Math.ceil(Math.PI * 2 * size / spacing));
            for (int i = 0; i < steps; i++) {
                double t = (double) i / steps * Math.PI * 2;
                out.add(new Vec3(c.x + Math.cos(t) * size, y, c.z + Math.sin(t) * size));
            }
            return out;
        }
        List<double[]> corners = new ArrayList<>();
        if (kind == SQUARE) {
            Vec3 c = PastureBlock.paddockCenter(base, facing, size);
            corners.add(new double[]{c.x - size, c.z - size});
            corners.add(new double[]{c.x + size, c.z - size});
            corners.add(new double[]{c.x + size, c.z + size});
            corners.add(new double[]{c.x - size, c.z + size});
        } else {
            for (int i = 0; i + 1 < points.length; i += 2) {
                corners.add(new double[]{base.getX() + points[i] / 2.0, base.getZ() + points[i + 1] / 2.0});
            }
        }
        for (int i = 0; i < corners.size(); i++) {
            double[] a = corners.get(i);
            // The modulo wraps the last corner back to the first, closing the outline.
            double[] b = corners.get((i + 1) % corners.size());
            double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
            // Each edge emits its start but not its end, so corners are not doubled. Every edge
            // gets at least one point.
            int steps = Math.max(1, (int) Math.ceil(len / spacing));
            for (int s = 0; s < steps; s++) {
                double t = (double) s / steps;
                out.add(new Vec3(a[0] + (b[0] - a[0]) * t, y, a[1] + (b[1] - a[1]) * t));
            }
        }
        return out;
    }

    /** Why a painted shape can't become a field, or null when it will do. */
    public static String problem(int[] pts) {
        // A shape needs at least three points (six ints), as whole x,z pairs.
        if (pts == null || pts.length < 6 || pts.length % 2 != 0) {
            return "Draw a closed shape.";
        }
        if (pts.length / 2 > MAX_POINTS) {
            return "That outline is too detailed.";
        }
        for (int v : pts) {
            // Values are in half-blocks, so the limit is REACH × 2 = 80.
            if (Math.abs(v) > REACH * 2) {
                return "Keep the field within " + REACH + " blocks of the stall.";
            }
        }
        // Size is unused for a drawn shape.
        PastureFieldShape shape = new PastureFieldShape(DRAWN, 0, pts);
        int area = shape.area();
        if (area < MIN_AREA) {
            return "That field is too small.";
        }
        if (area > AREA_CAP) {
            return "That field is bigger than nine chunks (" + area + " / " + AREA_CAP + " blocks).";
        }
        if (!shape.touchesStall()) {
            return "The field has to reach the stall.";
        }
        return null;
    }

    /** Parse the wire format — points separated by {@code ;}, as {@code x,z} half-blocks. Null if it can't be. */
    public static int[] parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] pairs = text.split(";");
        // The point count is checked before allocating. split drops trailing empty strings, so
        // "1,2;" is one pair.
        if (pairs.length > MAX_POINTS) {
            return null;
        }
        int[] out = new int[pairs.length * 2];
        try {
            for (int i = 0; i < pairs.length; i++) {
                String[] xz = pairs[i].split(",");
                // An entry with no comma or with an extra comma makes the whole text invalid.
                if (xz.length != 2) {
                    return null;
                }
                out[i * 2] = Integer.parseInt(xz[0].trim());
                out[i * 2 + 1] = Integer.parseInt(xz[1].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return out;
    }

    /** The points as the wire format read by {@link #parse}. */
    public static String format(int[] pts) {
        StringBuilder sb = new StringBuilder();
        // An odd trailing value is not written.
        for (int i = 0; i + 1 < pts.length; i += 2) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(pts[i]).append(',').append(pts[i + 1]);
        }
        return sb.toString();
    }

    /** Whether any field cell lies within {@link #TOUCH} blocks of the stall. */
    private boolean touchesStall() {
        for (long key : relativeCells()) {
            long dx = cellX(key);
            long dz = cellZ(key);
            // The distance is compared squared in long arithmetic against 16. Cell (2, 3) gives 13
            // and passes, while (3, 3) gives 18 and fails.
            if (dx * dx + dz * dz <= TOUCH * TOUCH) {
                return true;
            }
        }
        return false;
    }

    /** Every field cell whose centre is inside the drawn outline, in cell coordinates relative to the stall. */
    private Set<Long> relativeCells() {
        if (cells != null) {
            return cells;
        }
        Set<Long> out = new HashSet<>();
        // Fewer than three points enclose nothing, so the set stays empty.
        if (kind == DRAWN && points.length >= 6) {
            int[] box = bounds();
            // floorDiv turns half-blocks into cells, padded by one cell each side. minX -7 gives
            // -4, so the scan starts at -5.
            for (int x = Math.floorDiv(box[0], 2) - 1; x <= Math.floorDiv(box[2], 2) + 1; x++) {
                for (int z = Math.floorDiv(box[1], 2) - 1; z <= Math.floorDiv(box[3], 2) + 1; z++) {
                    // A cell's centre is x + 0.5 blocks, which is x × 2 + 1 half-blocks.
                    if (insidePolygon(x * 2.0 + 1, z * 2.0 + 1)) {
                        out.add(key(x, z));
                    }
                }
            }
        }
        cells = out;
        return out;
    }

    /** Ray-casting test against the outline, in half-block units. */
    private boolean insidePolygon(double px, double pz) {
        int n = points.length / 2;
        if (n < 3) {
            return false;
        }
        boolean in = false;
        // j trails i, so the closing edge from the last point back to the first is tested too.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = points[i * 2];
            double zi = points[i * 2 + 1];
            double xj = points[j * 2];
            double zj = points[j * 2 + 1];
            // The division runs only when the edge straddles pz, which means zi ≠ zj, so it never
            // divides by zero.
            if (((zi > pz) != (zj > pz)) && (px < (xj - xi) * (pz - zi) / (zj - zi) + xi)) {
                in = !in;
            }
        }
        return in;
    }

    /** Bounding box in half-block units: {@code minX, minZ, maxX, maxZ}. */
    private int[] bounds() {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int i = 0; i + 1 < points.length; i += 2) {
            b[0] = Math.min(b[0], points[i]);
            b[1] = Math.min(b[1], points[i + 1]);
            b[2] = Math.max(b[2], points[i]);
            b[3] = Math.max(b[3], points[i + 1]);
        }
        return b;
    }

    public static long key(int x, int z) {
        // z is masked to 32 bits so a negative z can't fill the upper half with ones. key(-1, -1)
        // is all ones, and both parts decode back to -1.
        return ((long) x << 32) | (z & 0xffffffffL);
    }

    public static int cellX(long key) {
        // The arithmetic shift keeps x's sign.
        return (int) (key >> 32);
    }

    public static int cellZ(long key) {
        return (int) key;
    }

    public void save(CompoundTag tag) {
        tag.putInt("FieldKind", kind);
        tag.putInt("FieldSize", size);
        tag.putIntArray("FieldPoints", points);
    }

    /** Reads the shape, falling back to {@link #DEFAULT} when it is missing or a drawn field is invalid. */
    public static PastureFieldShape load(CompoundTag tag) {
        // With no stored kind, the shape is the default field.
        if (!tag.contains("FieldKind")) {
            return DEFAULT;
        }
        int kind = tag.getInt("FieldKind");
        if (kind == DRAWN) {
            int[] pts = tag.getIntArray("FieldPoints");
            // Drawn outlines are checked again on load, and any problem gives the default field.
            return problem(pts) == null ? new PastureFieldShape(DRAWN, 0, pts) : DEFAULT;
        }
        // Non-drawn kinds are clamped through sized. Unknown kinds become circles.
        return sized(kind, tag.getInt("FieldSize"));
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(kind);
        buf.writeVarInt(size);
        buf.writeVarIntArray(points);
    }

    public static PastureFieldShape read(FriendlyByteBuf buf) {
        int kind = buf.readVarInt();
        int size = buf.readVarInt();
        // Only the array length is bounded here. The constructor normalises the kind, and size is
        // kept as sent.
        int[] pts = buf.readVarIntArray(MAX_POINTS * 2);
        return new PastureFieldShape(kind, size, pts);
    }
}
