package com.cylaro.mod.casino.game;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * Sizes and checks for the photo booth strip: the frames stacked on one
 * strip, sent up in pieces and put back together.
 */
public final class Photo {

    /** Frames on the strip. */
    public static final int SHOTS = 4;
    /** Wait before the first shot. */
    public static final int COUNTDOWN = 60;
    /** Wait between shots. */
    public static final int APART = 40;
    /** Wait before the strip is printed. */
    public static final int WAIT_FOR_PRINT = 200;
    /** One frame, in pixels. */
    public static final int FRAME = 256;
    public static final int BORDER = 14;
    public static final int GAP = 10;
    public static final int FOOTER = 46;
    public static final int WIDE = FRAME + 2 * BORDER;
    /**
     * The strip is 284 wide (256 + 2 * 14) and 1114 tall (14 + 4 * 256 + 3 * 10 + 46); the border
     * shows only at the top, with the footer below the last frame.
     */
    public static final int TALL = BORDER + SHOTS * FRAME + (SHOTS - 1) * GAP + FOOTER;
    /** Most bytes a whole strip may have. */
    public static final int MOST_BYTES = 900_000;

    /** Most bytes in one piece. */
    public static final int PIECE = 24_000;
    /**
     * Rounds up, so a strip of 900,000 bytes fits in 38 pieces of 24,000.
     */
    public static final int MOST_PIECES = (MOST_BYTES + PIECE - 1) / PIECE;

    /** A photo id is a lowercase uuid. */
    private static final Pattern ID = Pattern.compile(
            "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    private static final byte[] PNG = {
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'
    };

    private Photo() {
    }

    /** When a shot is taken, counted from the start. */
    public static long shotAt(int shot) {
        // The long cast keeps a large shot number from overflowing int. Shot 3 lands at 60 + 3 *
        // 40 = 180.
        return COUNTDOWN + (long) shot * APART;
    }

    /** Top edge of a frame on the strip. */
    public static int frameTop(int shot) {
        // Each frame sits one frame plus one gap below the last. Shot 1 starts at 14 + 266 = 280.
        return BORDER + shot * (FRAME + GAP);
    }

    public static boolean id(String handle) {
        return handle != null && ID.matcher(handle).matches();
    }

    public static boolean png(byte[] data) {
        // Only the eight signature bytes are compared; the rest of the data is not looked at.
        if (data == null || data.length < PNG.length) return false;
        for (int i = 0; i < PNG.length; i++) if (data[i] != PNG[i]) return false;
        return true;
    }

    /**
     * Puts an upload back together from its pieces, refusing any piece
     * that is out of line.
     */
    public static final class Pieces {
        private final byte[][] got;
        private int count;
        private int size;

        public Pieces(int announced) {
            // The announced count is held to 1..38. A larger claim still gets 38 slots, and take
            // then refuses every piece because `of` can never match.
            got = new byte[Math.max(1, Math.min(MOST_PIECES, announced))][];
        }

        /** Returns false and keeps nothing if the piece is out of line. */
        public boolean take(int i, int of, byte[] piece) {
            // Each index is taken once, every piece must carry the same total, and the running
            // size never passes MOST_BYTES.
            if (of != got.length || i < 0 || i >= got.length || got[i] != null
                    || piece == null || piece.length > PIECE
                    || size + piece.length > MOST_BYTES) return false;
            got[i] = piece;
            size += piece.length;
            count++;
            return true;
        }

        public boolean done() {
            return count == got.length;
        }

        public byte[] whole() {
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            // Call only once done() holds; every slot must be filled before the pieces are joined
            // in index order.
            for (byte[] piece : got) out.writeBytes(piece);
            return out.toByteArray();
        }
    }
}
