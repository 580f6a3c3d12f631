// Stand-in for Minecraft (host): joins chat components.
package net.minecraft.network.chat;

import java.util.Collection;

public final class ComponentUtils {
    public static MutableComponent formatList(Collection<? extends Component> parts, Component separator) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Component c : parts) {
            if (!first) out.append(separator.copy());
            out.append(c);
            first = false;
        }
        return out;
    }
}
