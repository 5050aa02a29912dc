/* Stand-in for Brigadier: a command line that cannot be parsed or run. getMessage() adds the
   position and up to 10 characters before it, then "<--[HERE]". */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    public static BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptionProvider() {};

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Both flags are false, so this exception records no stack trace; Brigadier passes its
        // ENABLE_COMMAND_STACK_TRACES flag, true by default.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int from = Math.max(0, cursor - CONTEXT_AMOUNT);
        return (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
