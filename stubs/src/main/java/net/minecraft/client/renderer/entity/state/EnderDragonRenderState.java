// Stand-in for the game's ender dragon render state.
package net.minecraft.client.renderer.entity.state;

public class EnderDragonRenderState extends EntityRenderState {
}
