// Stand-in for brigadier (host): a one-word string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }

    /**
     * Returns any word unchanged, whereas brigadier's word() reads only the characters allowed in
     * an unquoted string.
     */
    @Override
    public String parse(String word) { return word; }
}
