// Stand-in for the game's entity selector: a player name, a UUID or @s/@p/@r/@a/@e, resolved against the server.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final char selector;
    private final String name;
    private final UUID uuid;

    /** selector is the letter after '@', or 0 when a name or UUID was given. */
    public EntitySelector(char selector, String name, UUID uuid) {
        this.selector = selector;
        this.name = name;
        this.uuid = uuid;
    }

    public boolean allowsMany() {
        return selector == 'a' || selector == 'e';
    }

    public boolean includesEntities() {
        return selector == 'e' || (selector == 0 && uuid != null);
    }

    public List<Entity> findEntities(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        Entity self = source.getEntity();
        List<Entity> found = new ArrayList<>();
        switch (selector) {
            case 's' -> {
                if (self != null) {
                    found.add(self);
                }
            }
            case 'a' -> found.addAll(players);
            // Distance is measured to the source entity; with no entity every distance is 0 and
            // the first player listed is chosen, whereas the game measures from the source's
            // position.
            case 'p' -> players.stream()
                    .min(Comparator.comparingDouble(p -> self == null ? 0 : p.distanceToSqr(self)))
                    .ifPresent(found::add);
            case 'r' -> {
                if (!players.isEmpty()) {
                    found.add(players.get(ThreadLocalRandom.current().nextInt(players.size())));
                }
            }
            case 'e' -> {
                for (ServerLevel level : server.getAllLevels()) {
                    for (Entity entity : level.getAllEntities()) {
                        if (entity.isAlive()) {
                            found.add(entity);
                        }
                    }
                }
            }
            default -> {
                if (uuid != null) {
                    for (ServerLevel level : server.getAllLevels()) {
                        for (Entity entity : level.getAllEntities()) {
                            if (entity.getUUID().equals(uuid)) {
                                found.add(entity);
                            }
                        }
                    }
                } else {
                    for (ServerPlayer player : players) {
                        if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                            found.add(player);
                        }
                    }
                }
            }
        }
        return found;
    }
}
