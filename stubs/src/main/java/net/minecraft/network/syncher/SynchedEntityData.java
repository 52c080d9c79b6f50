// Stand-in for the game's synced entity data: an entity's defined fields, their values and which changed since last sent.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> values;
    private final Set<Integer> dirty = new HashSet<>();

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /**
     * The owner is ignored and ids come from one counter shared by all classes; the game numbers
     * ids per class, after its superclasses' ids.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Synced data " + key.id() + " was never defined");
        }
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(get(key), value)) {
            values.put(key.id(), value);
            dirty.add(key.id());
        }
    }

    /** Every value, as the server sends them with a new entity. */
    public synchronized Map<Integer, Object> getAll() {
        return new HashMap<>(values);
    }

    /** The values changed since the last call, or null when none did. */
    public synchronized Map<Integer, Object> packDirty() {
        if (dirty.isEmpty()) {
            return null;
        }
        Map<Integer, Object> changed = new HashMap<>();
        for (int id : dirty) {
            changed.put(id, values.get(id));
        }
        dirty.clear();
        return changed;
    }

    /** The client takes the values the server sent. */
    public synchronized void assignValues(Map<Integer, Object> sent) {
        values.putAll(sent);
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
