package com.sybeza.hats.common.network.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

/**
 * Shared wire form of a hat id list: a VarInt count, then each id. Every trade packet writes and
 * reads its lists through here so both directions stay symmetric.
 */
public final class TradePacketBuffers {
    private TradePacketBuffers() {}

    public static void writeIds(RegistryFriendlyByteBuf buf, List<Identifier> ids) {
        // An empty list still writes its count of zero, so readIds always has a count to consume.
        buf.writeVarInt(ids.size());
        for (Identifier id : ids) {
            buf.writeIdentifier(id);
        }
    }

    public static List<Identifier> readIds(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The returned list is mutable; a zero count gives an empty list and reads no ids.
        List<Identifier> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.readIdentifier());
        }
        return ids;
    }
}
