// Stand-in for the game's render pipeline description: a named pipeline, nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
