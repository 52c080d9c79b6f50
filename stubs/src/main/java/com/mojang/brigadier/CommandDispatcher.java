// Stand-in for brigadier's dispatcher: a command tree that parses typed lines and runs the matched node.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns whatever root holds under the name after addChild, not the built node that
        // brigadier's register returns; the two differ when addChild keeps an earlier node of that
        // name.
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw CommandSyntaxException.create(parse.getContext().getLastNode() == null
                    ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw CommandSyntaxException.create("Unknown or incomplete command, see below for error", reader);
        }
        return command.run(parse.getContext().build());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContextBuilder<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(contextSoFar.getSource())) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.create(
                            "Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Prefer a match that read the whole line, then one without errors.
            potentials.sort(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                    .thenComparing(p -> !p.getExceptions().isEmpty()));
            return potentials.get(0);
        }
        StringReader reader = new StringReader(original);
        reader.setCursor(cursor);
        return new ParseResults<>(contextSoFar, reader, errors);
    }

    /** A literal child matching the next word is the only candidate; otherwise the argument children. */
    private Collection<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal != null && literal.isLiteral()) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral()) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /** Suggestions for the last word of a typed line, from the children of the node the words before it matched. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes the raw line and source and completes only the text after the last space, whereas
        // brigadier completes from ParseResults at a cursor; if the words before it do not parse
        // fully, nothing is suggested.
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        if (start > 0) {
            ParseResults<S> before = parse(input.substring(0, start - 1), source);
            if (before.getReader().canRead() || before.getContext().getLastNode() == null) {
                return new SuggestionsBuilder(input, start).buildFuture();
            }
            parent = before.getContext().getLastNode();
            context = before.getContext();
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child.isLiteral()) {
                if (child.getName().startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(child.getName());
                }
                all.add(builder.build());
            } else if (child.getSuggestions() != null) {
                all.add(child.getSuggestions().getSuggestions(context.build(), builder).join());
            } else {
                all.add(child.getType().listSuggestions(context.build(), builder).join());
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
