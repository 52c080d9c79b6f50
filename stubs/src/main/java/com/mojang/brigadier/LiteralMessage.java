// Stand-in for brigadier's plain-string message.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
}
