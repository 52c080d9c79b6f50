// Stand-in for the game's player list: joins (posts PlayerLoggedInEvent), leaves, respawns, lookup, broadcast, player saves.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    public synchronized List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public synchronized ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Sends the message to every player, and logs it as the server console would. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[System] {}", message.getString());
        for (ServerPlayer p : getPlayers()) {
            if (overlay) {
                p.sendOverlayMessage(message);
            } else {
                p.sendSystemMessage(message);
            }
        }
    }

    /**
     * Host entry point: an offline-mode player with this name joins the overworld. Its saved data is
     * loaded, its client connects ({@code client} gives the client's connection, or null for a
     * player with no client here), it is added to the level (EntityJoinLevelEvent, tracking) and
     * PlayerLoggedInEvent is posted.
     */
    public ServerPlayer placeNewPlayer(String name, Function<ServerPlayer, ClientPacketListener> client) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // This is always the overworld, unlike the game, which puts a returning player in the
        // dimension saved with it.
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        Path file = playerFile(id);
        if (Files.isRegularFile(file)) {
            try {
                player.load(NbtIo.readCompressed(file));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load player data " + file, e);
            }
        }
        // The client is connected before the player enters the level, so it hears the join.
        player.connection = new ServerGamePacketListenerImpl(player, client.apply(player));
        synchronized (this) {
            players.add(player);
        }
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The player leaves: PlayerLoggedOutEvent is posted, its data saved and it leaves the level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        synchronized (this) {
            players.remove(player);
        }
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /**
     * A dead player comes back as a new player object under the same id and connection: its
     * copy-on-death attachments are carried over, its client makes a fresh player, and it joins the
     * level again.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = server.overworld();
        // The new player stays at the origin, unlike the game, which moves it to its respawn
        // point.
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.setId(old.getId());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.copyAttachmentsOnDeath(old);
        // Advancements are copied by saving and loading here, while the game gives the new player
        // the same advancements object.
        fresh.getAdvancements().load(old.getAdvancements().save());
        synchronized (this) {
            players.set(players.indexOf(old), fresh);
        }
        old.remove(Entity.RemovalReason.KILLED);
        fresh.connection.send(new ClientboundRespawnPacket());
        level.addFreshEntity(fresh);
        return fresh;
    }

    public void saveAll() {
        for (ServerPlayer p : getPlayers()) {
            save(p);
        }
    }

    private void save(ServerPlayer player) {
        try {
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerFile(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data " + player.getUUID(), e);
        }
    }

    private Path playerFile(UUID id) {
        return playerDataFolder.resolve(id + ".dat");
    }
}
