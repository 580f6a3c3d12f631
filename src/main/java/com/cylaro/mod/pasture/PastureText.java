package com.cylaro.mod.pasture;

/**
 * Text a player typed (notes, names) on its way into a pasture. It arrives from packets, so it is
 * never trusted as sent.
 */
public final class PastureText {
    private PastureText() {}

    /** Never null: control and § (formatting) characters dropped, then capped at max characters. */
    public static String clean(String text, int max) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        text.codePoints().filter(c -> c != '§' && !Character.isISOControl(c)).limit(Math.max(0, max))
                .forEach(out::appendCodePoint);
        return out.toString();
    }
}
