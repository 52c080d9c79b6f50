// Stand-in for the game's registry: a real two-way map id <-> object, keyed by its registry key.
package net.minecraft.core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        synchronized (BY_KEY) {
            BY_KEY.put(key, this);
        }
    }

    /** Every registry created so far, in creation order. */
    public static Collection<Registry<?>> all() {
        synchronized (BY_KEY) {
            return java.util.List.copyOf(BY_KEY.values());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        synchronized (BY_KEY) {
            return (Registry<T>) BY_KEY.get(key);
        }
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    /**
     * Registration never closes here; the game freezes its registries and then refuses further
     * additions.
     */
    public synchronized void add(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        }
        byId.put(id, value);
        byValue.put(value, id);
        holders.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized Identifier getKey(T value) {
        return byValue.get(value);
    }

    public synchronized T getValue(Identifier id) {
        return id == null ? null : byId.get(id);
    }

    public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(holders.get(entryKey.identifier()));
    }

    public synchronized Stream<T> stream() {
        return java.util.List.copyOf(byId.values()).stream();
    }
}
