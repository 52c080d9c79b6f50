// Stand-in for the game's buffer source: hands out one counting buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        /** Every buffer handed out so far, by render type, with the vertices written to it. */
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public int vertexCount() {
            int count = 0;
            for (BufferBuilder buffer : buffers.values()) {
                count += buffer.vertexCount();
            }
            return count;
        }

        /** Finishes the batch: the kept buffers are dropped, as drawing would consume them. */
        public void endBatch() {
            buffers.clear();
        }
    }
}
