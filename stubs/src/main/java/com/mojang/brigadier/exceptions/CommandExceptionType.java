/* Stand-in for Brigadier: a kind of command syntax error. */
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
