// Stand-in for brigadier (host): a bounded long argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record LongArgumentType(long min, long max) implements ArgumentType<Long> {
    public static LongArgumentType longArg(long min) { return new LongArgumentType(min, Long.MAX_VALUE); }

    public static long getLong(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Long.class); }

    @Override
    public Long parse(String word) throws CommandSyntaxException { return bounded(word, min, max, "Long"); }

    static long bounded(String word, long min, long max, String what) throws CommandSyntaxException {
        long v;
        try {
            // Long.parseLong also accepts a leading plus sign, which brigadier's reader rejects.
            v = Long.parseLong(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + what.toLowerCase() + " '" + word + "'");
        }
        if (v < min) throw new CommandSyntaxException(what + " must not be less than " + min + ", found " + v);
        if (v > max) throw new CommandSyntaxException(what + " must not be more than " + max + ", found " + v);
        return v;
    }
}
