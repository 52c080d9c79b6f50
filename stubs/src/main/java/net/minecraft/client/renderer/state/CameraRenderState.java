// Stand-in for the game's camera render state: passed along to entity renderers, nothing in it is read.
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
