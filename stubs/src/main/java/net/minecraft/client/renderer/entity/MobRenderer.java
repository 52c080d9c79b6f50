// Stand-in for the game's mob renderers: one plain humanoid body with the head-item layer, for every vanilla mob here.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Mob;

public class MobRenderer extends LivingEntityRenderer<Mob, LivingEntityRenderState, PlayerModel> {
    /**
     * Concrete here, with one humanoid model for every mob; the game's MobRenderer is abstract.
     */
    public MobRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(), 0.5F);
        addLayer(new CustomHeadLayer<>(this));
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }
}
