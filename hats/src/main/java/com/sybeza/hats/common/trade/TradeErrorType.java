package com.sybeza.hats.common.trade;

/**
 * Why the server refused or dropped a trade step. Travels as an enum ordinal in PacketTradeError,
 * so the order of the constants must be the same on both sides.
 */
public enum TradeErrorType {
    /**
     * New constants go at the end. Inserting or reordering shifts the ordinals, and the other side
     * then shows the wrong message.
     */
    RECEIVER_OFFLINE("hats.trade.error.receiverOffline"),
    OUT_OF_RANGE("hats.trade.error.outOfRange"),
    EMPTY_OFFER("hats.trade.error.emptyOffer"),
    SENDER_MISSING_HAT("hats.trade.error.senderMissingHat"),
    RECEIVER_MISSING_HAT("hats.trade.error.receiverMissingHat"),
    OFFER_NOT_FOUND("hats.trade.error.offerNotFound"),
    OFFER_EXPIRED("hats.trade.error.offerExpired");

    private final String messageKey;

    TradeErrorType(String messageKey) {
        this.messageKey = messageKey;
    }

    /** Translation key of the message shown to the player. */
    public String messageKey() {
        return messageKey;
    }
}
