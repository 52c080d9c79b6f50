// Stand-in for brigadier's message: a text that can be shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
