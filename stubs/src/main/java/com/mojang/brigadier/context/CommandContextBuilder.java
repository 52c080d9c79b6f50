// Stand-in for brigadier's context builder: what the dispatcher has parsed so far.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;
    private CommandNode<S> lastNode;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.arguments.putAll(arguments);
        copy.command = command;
        copy.lastNode = lastNode;
        return copy;
    }

    public S getSource() {
        return source;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node) {
        this.lastNode = node;
        this.command = node.getCommand();
    }

    /** The last node matched, or null when nothing matched. */
    public CommandNode<S> getLastNode() {
        return lastNode;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContext<S> build() {
        return new CommandContext<>(source, new LinkedHashMap<>(arguments));
    }
}
