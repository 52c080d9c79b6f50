// Stand-in for the game's entity renderer registry: providers by entity type (the player, the mobs, the dragon), turned into renderers on demand.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        // The game's own renderers; here the player's, one plain renderer for the mobs, and the dragon's.
        register(EntityType.PLAYER, PlayerRenderer::new);
        // Every mob listed shares one plain humanoid renderer here, where the game gives most of
        // these types their own renderer and model.
        for (EntityType<? extends Mob> mob : List.of(EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED,
                EntityType.ZOMBIE_VILLAGER, EntityType.ZOMBIFIED_PIGLIN, EntityType.SKELETON, EntityType.STRAY,
                EntityType.WITHER_SKELETON, EntityType.CREEPER, EntityType.ENDERMAN, EntityType.PIGLIN,
                EntityType.PIGLIN_BRUTE, EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER,
                EntityType.VILLAGER, EntityType.WANDERING_TRADER, EntityType.IRON_GOLEM, EntityType.PIG,
                EntityType.COW, EntityType.SHEEP, EntityType.CHICKEN, EntityType.SQUID, EntityType.GLOW_SQUID,
                EntityType.WITHER)) {
            register(mob, MobRenderer::new);
        }
        register(EntityType.ENDER_DRAGON, EnderDragonRenderer::new);
    }

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }
}
