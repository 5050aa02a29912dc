/* Stand-in for Brigadier: a message text (of an error or a tooltip). */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
