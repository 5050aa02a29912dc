/* Stand-in for Brigadier: the standard errors of the reader, the argument types and the dispatcher
   (reached through CommandSyntaxException.BUILT_IN_EXCEPTIONS). */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Every method builds a new exception type on each call, so the same kind is never one shared
 * object and cannot be matched by identity; Brigadier's built-in provider returns one fixed
 * instance per kind.
 */
public interface BuiltInExceptionProvider {
    default Dynamic2CommandExceptionType integerTooLow() {
        return new Dynamic2CommandExceptionType((found, min) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    }

    default Dynamic2CommandExceptionType integerTooHigh() {
        return new Dynamic2CommandExceptionType((found, max) -> new LiteralMessage("Integer must not be more than " + max + ", found " + found));
    }

    default DynamicCommandExceptionType literalIncorrect() {
        return new DynamicCommandExceptionType(expected -> new LiteralMessage("Expected literal " + expected));
    }

    default SimpleCommandExceptionType readerExpectedStartOfQuote() { return simple("Expected quote to start a string"); }

    default SimpleCommandExceptionType readerExpectedEndOfQuote() { return simple("Unclosed quoted string"); }

    default DynamicCommandExceptionType readerInvalidEscape() {
        return new DynamicCommandExceptionType(c -> new LiteralMessage("Invalid escape sequence '" + c + "' in quoted string"));
    }

    default DynamicCommandExceptionType readerInvalidBool() {
        return new DynamicCommandExceptionType(value -> new LiteralMessage("Invalid bool, expected true or false but found '" + value + "'"));
    }

    default DynamicCommandExceptionType readerInvalidInt() {
        return new DynamicCommandExceptionType(value -> new LiteralMessage("Invalid integer '" + value + "'"));
    }

    default SimpleCommandExceptionType readerExpectedInt() { return simple("Expected integer"); }

    default SimpleCommandExceptionType readerExpectedBool() { return simple("Expected bool"); }

    default SimpleCommandExceptionType dispatcherUnknownCommand() { return simple("Unknown or incomplete command"); }

    default SimpleCommandExceptionType dispatcherUnknownArgument() { return simple("Incorrect argument for command"); }

    default SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return simple("Expected whitespace to end one argument, but found trailing data");
    }

    private static SimpleCommandExceptionType simple(String message) { return new SimpleCommandExceptionType(new LiteralMessage(message)); }
}
