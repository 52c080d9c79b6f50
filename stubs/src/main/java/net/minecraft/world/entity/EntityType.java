// Stand-in for the game's entity type: factory, category and size; the vanilla types the mod names.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Builds each listed vanilla type once, in the static initialiser, through Builder, and registers
 * it in the built-in entity type registry under the default namespace; create hands the level to
 * the stored factory. Unlike the game, every type here keeps the Builder defaults of tracking
 * range 5 and update interval 3, where the game sets its own values for most types, such as range
 * 8 for zombies.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", (type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.EMPTY), MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Mob> ZOMBIE = monster("zombie");
    public static final EntityType<Mob> HUSK = monster("husk");
    public static final EntityType<Mob> DROWNED = monster("drowned");
    public static final EntityType<Mob> ZOMBIE_VILLAGER = monster("zombie_villager");
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = monster("zombified_piglin");
    public static final EntityType<Mob> SKELETON = monster("skeleton");
    public static final EntityType<Mob> STRAY = monster("stray");
    public static final EntityType<Mob> WITHER_SKELETON = vanilla("wither_skeleton", Mob::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Mob> CREEPER = vanilla("creeper", Mob::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Mob> ENDERMAN = vanilla("enderman", Mob::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Mob> PIGLIN = monster("piglin");
    public static final EntityType<Mob> PIGLIN_BRUTE = monster("piglin_brute");
    public static final EntityType<Mob> PILLAGER = monster("pillager");
    public static final EntityType<Mob> VINDICATOR = monster("vindicator");
    public static final EntityType<Mob> EVOKER = monster("evoker");
    public static final EntityType<Mob> VILLAGER = vanilla("villager", Mob::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> WANDERING_TRADER = vanilla("wandering_trader", Mob::new, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> IRON_GOLEM = vanilla("iron_golem", Mob::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<Pig> PIG = vanilla("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Mob> COW = vanilla("cow", Mob::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Sheep> SHEEP = vanilla("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Mob> CHICKEN = vanilla("chicken", Mob::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Mob> SQUID = vanilla("squid", Mob::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<Mob> GLOW_SQUID = vanilla("glow_squid", Mob::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<Mob> WITHER = vanilla("wither", Mob::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Mob> HORSE = vanilla("horse", Mob::new, MobCategory.CREATURE, 1.3965F, 1.6F);
    public static final EntityType<Mob> DONKEY = vanilla("donkey", Mob::new, MobCategory.CREATURE, 1.3965F, 1.5F);
    public static final EntityType<Mob> MULE = vanilla("mule", Mob::new, MobCategory.CREATURE, 1.3965F, 1.6F);
    public static final EntityType<Mob> SKELETON_HORSE = vanilla("skeleton_horse", Mob::new, MobCategory.CREATURE, 1.3965F, 1.6F);
    public static final EntityType<Mob> ZOMBIE_HORSE = vanilla("zombie_horse", Mob::new, MobCategory.CREATURE, 1.3965F, 1.6F);
    public static final EntityType<Mob> LLAMA = vanilla("llama", Mob::new, MobCategory.CREATURE, 0.9F, 1.87F);
    public static final EntityType<Mob> TRADER_LLAMA = vanilla("trader_llama", Mob::new, MobCategory.CREATURE, 0.9F, 1.87F);
    public static final EntityType<Mob> CAMEL = vanilla("camel", Mob::new, MobCategory.CREATURE, 1.7F, 2.375F);
    public static final EntityType<Mob> GHAST = vanilla("ghast", Mob::new, MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<Mob> BEE = vanilla("bee", Mob::new, MobCategory.CREATURE, 0.7F, 0.6F);
    public static final EntityType<Mob> AXOLOTL = vanilla("axolotl", Mob::new, MobCategory.AXOLOTLS, 0.75F, 0.42F);
    public static final EntityType<Mob> SILVERFISH = vanilla("silverfish", Mob::new, MobCategory.MONSTER, 0.4F, 0.3F);

    /** The members of the undead tag, as the game's tag file lists them. */
    private static final Set<EntityType<?>> UNDEAD = Set.of(ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN,
            SKELETON, STRAY, WITHER_SKELETON, WITHER, SKELETON_HORSE, ZOMBIE_HORSE);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height,
                       int clientTrackingRange, int updateInterval, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.key = key;
    }

    private static EntityType<Mob> monster(String name) {
        return vanilla(name, Mob::new, MobCategory.MONSTER, 0.6F, 1.95F);
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        EntityType<T> type = Builder.of(factory, category).sized(width, height).build(key);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key.identifier(), type);
    }

    /** A new entity of this type in the level, not yet added to it; null for types with no factory (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Only the undead tag is known, matched against the fixed UNDEAD set; any other tag gives
     * false, while the game reads tag membership from its data-driven tags.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tag.equals(EntityTypeTags.UNDEAD) && UNDEAD.contains(this);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public String getDescriptionId() {
        return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, width, height, clientTrackingRange, updateInterval, key);
        }
    }
}
