// Stand-in for the game's player renderer: the player model with the head-item layer.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.player.Player;

public class PlayerRenderer extends LivingEntityRenderer<Player, LivingEntityRenderState, PlayerModel> {
    public PlayerRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(), 0.5F);
        // Only the head-item layer here; the game's adds armour, held items, cape and elytra.
        addLayer(new CustomHeadLayer<>(this));
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }
}
