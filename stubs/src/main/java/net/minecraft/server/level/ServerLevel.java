// Stand-in for the game's server level: entities, saved data storage, and tracking between players and entities.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Map<Entity, ServerEntity> tracked = new LinkedHashMap<>();

    private final Path entitiesFile;

    /** A level saving its data under {@code <worldFolder>/data} and its entities in {@code <worldFolder>/entities.dat}. */
    public ServerLevel(MinecraftServer server, Path worldFolder) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
        // All entities go in one file here; the game stores them per region under an entities
        // folder.
        this.entitiesFile = worldFolder.resolve("entities.dat");
    }

    /** Adds back the entities saved by {@link #saveEntities}, each as loaded from disk. */
    public void loadEntities() {
        if (!Files.isRegularFile(entitiesFile)) {
            return;
        }
        ListTag saved;
        try {
            saved = NbtIo.readCompressed(entitiesFile).getListOrEmpty("Entities");
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load entities " + entitiesFile, e);
        }
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag tag = saved.getCompoundOrEmpty(i);
            Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
            EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
            Entity entity = type == null ? null : type.create(this);
            if (entity != null) {
                entity.load(tag);
                addEntity(entity, true);
            }
        }
    }

    /** Writes every entity other than players (they are saved with the player list). */
    public void saveEntities() {
        ListTag saved = new ListTag();
        for (Entity entity : getAllEntities()) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (!(entity instanceof Player) && !entity.isRemoved() && id != null) {
                CompoundTag tag = new CompoundTag();
                tag.putString("id", id.toString());
                saved.add(entity.saveWithoutId(tag));
            }
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", saved);
        try {
            NbtIo.writeCompressed(root, entitiesFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save entities " + entitiesFile, e);
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                players.add(p);
            }
        }
        return players;
    }

    /**
     * The stand-in has no view distance: every player in the level tracks every entity, from the
     * moment it has been added here. A new entity is paired with the players here; a new player with
     * every entity here.
     */
    @Override
    protected void onEntityAdded(Entity entity) {
        synchronized (tracked) {
            tracked.put(entity, new ServerEntity(entity));
        }
        for (ServerPlayer player : players()) {
            if (player != entity) {
                startTracking(player, entity);
            }
        }
        if (entity instanceof ServerPlayer joined) {
            for (Entity other : getAllEntities()) {
                if (other != joined && !other.isRemoved()) {
                    startTracking(joined, other);
                }
            }
        }
    }

    /** The players paired with the entity: none before it has been added here, nor after it left. */
    public List<ServerPlayer> trackingPlayers(Entity entity) {
        synchronized (tracked) {
            ServerEntity entry = tracked.get(entity);
            return entry == null ? List.of() : entry.seenBy();
        }
    }

    /** As the game pairs a player with an entity: the entity's spawn packet goes to the player, then StartTracking is posted. */
    private void startTracking(ServerPlayer player, Entity entity) {
        ServerEntity entry;
        synchronized (tracked) {
            entry = tracked.get(entity);
            entry.addPairing(player);
        }
        chunkSource.send(player, entity.getAddEntityPacket(entry));
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    /** The entity leaves: the players tracking it drop it; a player who leaves is unpaired from every entity. */
    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        List<ServerPlayer> seenBy;
        synchronized (tracked) {
            ServerEntity entry = tracked.remove(entity);
            seenBy = entry == null ? List.of() : entry.seenBy();
            if (entity instanceof ServerPlayer) {
                tracked.values().forEach(other -> other.removePairing(entity));
            }
        }
        for (ServerPlayer player : seenBy) {
            chunkSource.send(player, new ClientboundRemoveEntitiesPacket(entity.getId()));
        }
    }

    /** Entities tick, then what changed of each goes to the players tracking it. */
    public void tick() {
        // Always advances here; the game stops the day clock when the daylight cycle game rule is
        // off.
        dayTime++;
        tickEntities();
        List<ServerEntity> entries;
        synchronized (tracked) {
            entries = List.copyOf(tracked.values());
        }
        for (ServerEntity entry : entries) {
            entry.sendChanges(chunkSource);
        }
    }
}
