/*
 * A small Kotlin DSL over Brigadier builders. command starts a root literal; literal, string,
 * integer and bool add a child node that the block configures; execute is executes with the
 * Brigadier context as receiver; stringParam, intParam and param read parsed arguments back by the
 * names they were registered under.
 */
package dev.sollenix.gradeway.command

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.arguments.BoolArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import kotlin.reflect.KClass

/** Builds a root literal node named [name]; the caller registers the result. */
fun <S> command(name: String, block: LiteralArgumentBuilder<S>.() -> Unit): LiteralArgumentBuilder<S> =
    LiteralArgumentBuilder.literal<S>(name).apply(block)

/** Adds the literal child [name]. */
fun <S> ArgumentBuilder<S, *>.literal(name: String, block: LiteralArgumentBuilder<S>.() -> Unit) {
    then(LiteralArgumentBuilder.literal<S>(name).apply(block))
}

/** Adds the argument child [name] parsed by [type]. */
private fun <S, T> ArgumentBuilder<S, *>.argument(name: String, type: ArgumentType<T>, block: RequiredArgumentBuilder<S, T>.() -> Unit) {
    then(RequiredArgumentBuilder.argument<S, T>(name, type).apply(block))
}

/**
 * Adds a string argument: one word, or a quoted string, so wildcard nodes can be quoted. Not
 * greedy, because further arguments may follow it.
 */
fun <S> ArgumentBuilder<S, *>.string(name: String, block: RequiredArgumentBuilder<S, String>.() -> Unit) =
    argument(name, StringArgumentType.string(), block)

/** Adds an integer argument bounded by [min] and [max] (inclusive). */
fun <S> ArgumentBuilder<S, *>.integer(
    name: String,
    min: Int = Int.MIN_VALUE,
    max: Int = Int.MAX_VALUE,
    block: RequiredArgumentBuilder<S, Int>.() -> Unit,
) = argument(name, IntegerArgumentType.integer(min, max), block)

/** Adds a boolean argument (true/false). */
fun <S> ArgumentBuilder<S, *>.bool(name: String, block: RequiredArgumentBuilder<S, Boolean>.() -> Unit) =
    argument(name, BoolArgumentType.bool(), block)

/** Sets the executor; the block's receiver is the Brigadier context, so `source` resolves in it. */
fun <S> ArgumentBuilder<S, *>.execute(block: BrigadierCommandContext<S>.() -> Int) {
    executes { it.block() }
}

/** Reads the string argument [name]. */
fun BrigadierCommandContext<*>.stringParam(name: String): String = getArgument(name, String::class.java)

/** Reads the integer argument [name]. */
fun BrigadierCommandContext<*>.intParam(name: String): Int = getArgument(name, Int::class.javaObjectType)

/** Reads the argument [name] as [type]. */
fun <T : Any> BrigadierCommandContext<*>.param(name: String, type: KClass<T>): T = getArgument(name, type.javaObjectType)
