// Stand-in for Minecraft (host): chat text that can be appended to and styled.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent extends Component {
    MutableComponent(String text) { super(text); }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    /**
     * RESET passes its colour of -1 on as the colour, unlike Minecraft, where RESET clears the
     * style.
     */
    public MutableComponent withStyle(ChatFormatting f) { return withColor(f.color); }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> f) {
        style = f.apply(style);
        return this;
    }
}
