// Stand-in for the game's level: holds entities by id, plays (records) sounds and particles, posts entity joins and ticks, keeps the time of day.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level {
    private final boolean isClientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final RandomSource random = RandomSource.create();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<AddedParticle> particles = new ArrayList<>();
    /** Time of day in ticks: a day lasts 24000 ticks, bright for the first half; a level opens in the morning. */
    protected long dayTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isBrightOutside() {
        return dayTime % 24000L < 12000L;
    }

    // ---- entities ----

    public Entity getEntity(int id) {
        synchronized (entities) {
            return entities.get(id);
        }
    }

    /** Every entity in the level, in the order they were added. */
    public List<Entity> getAllEntities() {
        synchronized (entities) {
            return List.copyOf(entities.values());
        }
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof Player p) {
                players.add(p);
            }
        }
        return players;
    }

    /** Posts EntityJoinLevelEvent; unless cancelled, the entity is added and true is returned. */
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    /** As {@link #addFreshEntity}; loadedFromDisk tells the event that the entity comes back from the world's save. */
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entity.isRemoved()) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        synchronized (entities) {
            entities.put(entity.getId(), entity);
        }
        onEntityAdded(entity);
        return true;
    }

    /** Called after an entity was added; the server side starts tracking here. */
    protected void onEntityAdded(Entity entity) {
    }

    /** Called by {@link Entity#remove}: the entity leaves the level. */
    public void removeEntity(Entity entity) {
        synchronized (entities) {
            entities.remove(entity.getId(), entity);
        }
    }

    /** The stand-in world has no blocks; an entity's place is free unless it overlaps a pickable entity. */
    public boolean noCollision(Entity entity) {
        return getEntities(entity, entity.getBoundingBox(), Entity::isPickable).isEmpty();
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Ticks every entity once, between EntityTickEvent.Pre and Post; removed entities drop out. */
    public void tickEntities() {
        for (Entity e : getAllEntities()) {
            if (!e.isRemoved()) {
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
                e.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
            }
        }
    }

    // ---- sounds and particles (kept, nothing audible or visible) ----

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        synchronized (playedSounds) {
            playedSounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
        }
    }

    /**
     * Drops the velocity, which the game passes on to the particle.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        synchronized (particles) {
            particles.add(new AddedParticle(particle, x, y, z));
        }
    }

    public List<PlayedSound> getPlayedSounds() {
        synchronized (playedSounds) {
            return List.copyOf(playedSounds);
        }
    }

    public List<AddedParticle> getAddedParticles() {
        synchronized (particles) {
            return List.copyOf(particles);
        }
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    public record AddedParticle(ParticleOptions particle, double x, double y, double z) {
    }
}
