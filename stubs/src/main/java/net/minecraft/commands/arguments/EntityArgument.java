// Stand-in for the game's entity argument: parses a name, UUID or selector and resolves it on the server.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.toomany"));
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));
    private static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED =
            new SimpleCommandExceptionType(Component.translatable("argument.player.entities"));
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.entity"));
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.invalid"));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() {
        return new EntityArgument(true, false);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getEntities(context, name).iterator().next();
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // No check that the source may use @ selectors, unlike the game, which refuses them to
        // sources without enough permission.
        List<Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) {
            throw NO_ENTITIES_FOUND.create();
        }
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        for (Entity entity : context.getArgument(name, EntitySelector.class).findEntities(context.getSource())) {
            if (entity instanceof ServerPlayer player) {
                return player;
            }
        }
        throw NO_PLAYERS_FOUND.create();
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String type = reader.canRead() ? String.valueOf(reader.peek()) : "";
            // Only the bare letter is read: bracketed options such as [type=...] are not parsed,
            // and @n is rejected, unlike the game, which accepts both.
            if (type.isEmpty() || !"spare".contains(type)) {
                throw CommandSyntaxException.create("Unknown selector type '@" + type + "'", reader);
            }
            reader.skip();
            selector = new EntitySelector(type.charAt(0), null, null);
        } else {
            String text = reader.readUnquotedString();
            if (text.isEmpty()) {
                throw invalid(ERROR_INVALID_NAME, reader, start);
            }
            UUID uuid = null;
            try {
                uuid = UUID.fromString(text);
            } catch (IllegalArgumentException notUuid) {
                if (text.length() > 16) {
                    throw invalid(ERROR_INVALID_NAME, reader, start);
                }
            }
            selector = new EntitySelector((char) 0, text, uuid);
        }
        if (single && selector.allowsMany()) {
            throw invalid(playersOnly ? ERROR_NOT_SINGLE_PLAYER : ERROR_NOT_SINGLE_ENTITY, reader, start);
        }
        if (playersOnly && selector.includesEntities()) {
            throw invalid(ERROR_ONLY_PLAYERS_ALLOWED, reader, start);
        }
        return selector;
    }

    private static CommandSyntaxException invalid(SimpleCommandExceptionType type, StringReader reader, int start) {
        reader.setCursor(start);
        return type.createWithContext(reader);
    }
}
