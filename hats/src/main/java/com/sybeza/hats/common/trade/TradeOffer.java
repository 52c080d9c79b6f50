package com.sybeza.hats.common.trade;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * A proposed exchange: the sender gives senderHats and asks for receiverHats. Either list may be
 * empty, but not both.
 */
public final class TradeOffer {
    /** An unanswered offer lapses two minutes after it was made. */
    public static final long EXPIRY_MS = 120_000L;

    public final UUID offerId;
    public final UUID senderUuid;
    public final String senderName;
    public final UUID receiverUuid;
    public final String receiverName;
    public final List<Identifier> senderHats;
    public final List<Identifier> receiverHats;
    public final long createdAtMs;

    /**
     * List.copyOf rejects null lists or null hat ids. Nothing here checks that one list is
     * non-empty.
     */
    public TradeOffer(UUID offerId, UUID senderUuid, String senderName, UUID receiverUuid, String receiverName,
                      List<Identifier> senderHats, List<Identifier> receiverHats, long createdAtMs) {
        this.offerId = offerId;
        this.senderUuid = senderUuid;
        this.senderName = senderName;
        this.receiverUuid = receiverUuid;
        this.receiverName = receiverName;
        // Copied so the stored offer cannot change after it was validated.
        this.senderHats = List.copyOf(senderHats);
        this.receiverHats = List.copyOf(receiverHats);
        this.createdAtMs = createdAtMs;
    }

    public boolean isExpired(long nowMs) {
        // Strictly greater, so an offer exactly 120000 ms old is still open. One made at 1000
        // lapses from 121001. nowMs must come from the same clock as createdAtMs.
        return nowMs - createdAtMs > EXPIRY_MS;
    }
}
