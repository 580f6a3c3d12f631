// Stand-in for Minecraft (host): chat text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class Component {
    final String text;
    Style style = Style.EMPTY;
    final List<Component> siblings = new ArrayList<>();

    Component(String text) { this.text = text; }

    public static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** No language files are loaded, so the key is the text, as on a server without them. */
    public static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key); }

    public static MutableComponent empty() { return literal(""); }

    public Style getStyle() { return style; }

    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text);
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }
}
