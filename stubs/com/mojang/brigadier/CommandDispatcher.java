// Stand-in for brigadier (host): holds the command tree, parses a line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(ArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Words are split on single spaces; literals are tried before arguments, as listed. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        // Each node takes one word cut on single spaces, and the first argument that parses wins;
        // brigadier reads input with a StringReader, allowing quoted and greedy arguments, and
        // weighs all parses.
        for (String word : input.split(" ", -1)) {
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> c : node.getChildren())
                if (c.getType() == null && c.getName().equals(word) && c.canUse(source)) next = c;
            if (next == null) for (CommandNode<S> c : node.getChildren()) {
                if (c.getType() == null || !c.canUse(source)) continue;
                try {
                    args.put(c.getName(), c.getType().parse(word));
                    next = c;
                    break;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) {
                if (failure != null) throw failure;
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
