package com.sybeza.hats.common.trade;

import java.util.UUID;

/**
 * A player building an offer for a target; open from the peer-inventory request until the offer
 * is sent or either player leaves.
 */
public record TradeBuilderSession(UUID senderUuid, UUID targetUuid, long openedAtMs) {
}
