/*
 * The building blocks the sub-command helpers share. A branch is a literal that shows only while
 * the source can use one of its children; a leaf is a literal gated by the node gradeway.<path>
 * (the literal names from the helper's top literal down, e.g. gradeway.role.permission.set). act
 * resolves the source's actor, calls a service and folds its Either into one translated reply,
 * gradeway.command.<key>.success or gradeway.command.<key>.<errorCase>; show sends an entity's
 * info lines and listing one page of names.
 */
package dev.sollenix.gradeway.commands.gradeway

import arrow.core.Either
import arrow.core.left
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext as BrigadierCommandContext
import com.mojang.brigadier.tree.ArgumentCommandNode
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.command.context.CommandContext
import dev.sollenix.gradeway.command.integer
import dev.sollenix.gradeway.command.intParam
import dev.sollenix.gradeway.command.literal
import dev.sollenix.gradeway.command.param
import dev.sollenix.gradeway.command.stringParam
import dev.sollenix.gradeway.commands.extensions.infoList
import dev.sollenix.gradeway.commands.extensions.requestConfirmation
import dev.sollenix.gradeway.commands.extensions.sendIfCancelled
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import java.time.Duration
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import net.kyori.adventure.text.TranslatableComponent
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.translation.Argument
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/** Names shown per list page. */
private const val PAGE_SIZE = 20

/** A call that threw instead of returning its error; replied as unexpectedError. */
private data class Unexpected(val throwable: Throwable)

internal fun BrigadierCommandContext<*>.arg(name: String) = stringParam(name)
internal fun BrigadierCommandContext<*>.flag(name: String) = param(name, Boolean::class)

/** gradeway.command.<key> with [args]. */
internal fun tr(key: String, vararg args: ComponentLike): TranslatableComponent = Component.translatable("gradeway.command.$key", *args)

/** One line of an info section. */
internal fun entry(text: String): Component = tr("info.entry", Argument.string("entry", text))

/** The info section gradeway.command.info.<name> holding [entries] one per line. */
internal fun section(name: String, entries: List<Component>) = tr("info.$name", Argument.component("entries", entries.infoList()))

internal fun permissionLines(permissions: Iterable<SharedPermissionEntity>) = permissions.map { entry("${it.permission.value} = ${it.isEnabled}") }
internal fun attributeLines(attributes: Iterable<SharedAttributeEntity>) = attributes.map { entry("${it.key.asString()} = ${it.value} (${it.type})") }
internal fun templateLines(templates: Iterable<SharedPermissionTemplateEntity>) = templates.map { entry(it.permissionTemplate.name) }

/**
 * Parses 1w2d3h4m5s (any of the parts, in that order) or ISO-8601 such as PT1H30M; null when the
 * text is neither.
 */
internal fun parseDuration(text: String): Duration? {
    runCatching { return Duration.parse(text) }
    val match = Regex("""(?:(\d+)w)?(?:(\d+)d)?(?:(\d+)h)?(?:(\d+)m)?(?:(\d+)s)?""").matchEntire(text.lowercase())
    if (match == null || text.isEmpty()) return null
    val seconds = longArrayOf(604800, 86400, 3600, 60, 1)
    return Duration.ofSeconds(match.groupValues.drop(1).withIndex().sumOf { (i, v) -> (v.toLongOrNull() ?: 0) * seconds[i] })
}

internal class CommandScope<S : Any>(
    val rootLiteral: String,
    val gradeway: CommonGradeway<*>,
    val context: CommandContext<S>,
) {
    private val path = mutableListOf<String>()

    /** The context in the Any-typed form the command classes in commands.extensions take. */
    @Suppress("UNCHECKED_CAST")
    val erased get() = context as CommandContext<Any>

    /** A command class over Any, executed for this tree's source type (Brigadier's Command is invariant). */
    @Suppress("UNCHECKED_CAST")
    fun Command<Any>.forSource() = this as Command<S>

    @Suppress("UNCHECKED_CAST")
    fun BrigadierCommandContext<S>.erased() = this as BrigadierCommandContext<Any>

    fun ArgumentBuilder<S, *>.branch(name: String, block: LiteralArgumentBuilder<S>.() -> Unit) = literal(name) {
        requires { source -> arguments.any { it.canUse(source) } }
        path += name
        try { block() } finally { path.removeAt(path.lastIndex) }
    }

    fun ArgumentBuilder<S, *>.leaf(name: String, block: LiteralArgumentBuilder<S>.() -> Unit) = literal(name) {
        val node = (listOf("gradeway") + path + name).joinToString(".")
        requires { context.hasPermission(it, node) }
        block()
    }

    /** One literal per value of an enum, lower-cased; the block also gets the value as the argument [name]. */
    fun <E : Enum<E>> ArgumentBuilder<S, *>.choice(name: String, values: Iterable<E>, block: LiteralArgumentBuilder<S>.(E, ComponentLike) -> Unit) =
        values.forEach { value -> literal(value.name.lowercase()) { block(value, Argument.string(name, value.name.lowercase())) } }

    /**
     * Executes [call] for the source's actor and replies gradeway.command.<key>.success, or for an
     * error gradeway.command.<key>.<case>: the error's class name in lowerCamel case, and
     * unexpectedError (with <error>) for any Unexpected or thrown failure; a cancel gets the global
     * cancelled reply. Every parsed argument is passed to the message under its own name, lower-cased
     * as MiniMessage tags must be (idOrName as entity), then [extra] and, on success, [success] of the result. With [confirm] nothing runs
     * until the source confirms.
     */
    fun ArgumentBuilder<S, *>.act(
        key: String,
        vararg extra: ComponentLike,
        confirm: Boolean = false,
        success: (Any?) -> List<ComponentLike> = { emptyList() },
        call: BrigadierCommandContext<S>.(Actor) -> Either<*, *>,
    ) {
        executes { c ->
            val action = { respond(c, key, extra.toList(), success) { c.call(context.sourceToActor(c.source)) } }
            if (confirm) c.source.requestConfirmation(context, gradeway, rootLiteral, action) else action()
            0
        }
    }

    fun respond(
        c: BrigadierCommandContext<S>,
        key: String,
        extra: List<ComponentLike> = emptyList(),
        success: (Any?) -> List<ComponentLike> = { emptyList() },
        call: () -> Either<*, *>,
    ) {
        val args = arguments(c) + extra
        val result = try { call() } catch (e: Exception) { Unexpected(e).left() }
        result.fold({ fail(c.source, key, it!!, args) }, { context.sendTranslatedMessage(c.source, tr("$key.success", *(args + success(it)).toTypedArray())) })
    }

    fun fail(source: S, key: String, error: Any, args: List<ComponentLike> = emptyList()) {
        if (sendIfCancelled(context, source, error)) return
        // Every error family names its catch-all Unexpected(throwable); the others are plain cases.
        val throwable = error.javaClass.methods.firstOrNull { it.name == "getThrowable" }?.invoke(error) as Throwable?
        val case = if (throwable != null) "unexpectedError" else error.javaClass.simpleName.replaceFirstChar(Char::lowercaseChar)
        val all = args + listOfNotNull(throwable?.let { Argument.string("error", it.message ?: it.javaClass.simpleName) })
        context.sendTranslatedMessage(source, tr("$key.$case", *all.toTypedArray()))
    }

    private fun arguments(c: BrigadierCommandContext<S>) = c.nodes.mapNotNull { it.node as? ArgumentCommandNode<*, *> }.map {
        Argument.string(if (it.name == "idOrName") "entity" else it.name.lowercase(), c.getArgument(it.name, Any::class.java).toString())
    }

    /**
     * Sends the lines [render] builds inside one transaction, or gradeway.command.<key>.entityNotFound
     * when it returns null.
     */
    fun ArgumentBuilder<S, *>.show(key: String, render: BrigadierCommandContext<S>.() -> List<TranslatableComponent>?) {
        executes { c ->
            runCatching { transaction(gradeway.database) { c.render() } }.fold(
                { lines -> lines?.forEach { context.sendTranslatedMessage(c.source, it) } ?: fail(c.source, key, EntityNotFound, arguments(c)) },
                { fail(c.source, key, Unexpected(it), arguments(c)) },
            )
            0
        }
    }

    private data object EntityNotFound

    /**
     * `[page]`: replies gradeway.command.<key>.header with <page> and the names [names] returns for
     * the first n entries; a click on a name runs `/<root> <open> <name>`.
     */
    fun ArgumentBuilder<S, *>.listing(key: String, open: String, names: (limit: Int) -> List<String>) {
        val page = { c: BrigadierCommandContext<S>, page: Int ->
            runCatching { transaction(gradeway.database) { names(page * PAGE_SIZE).drop((page - 1) * PAGE_SIZE) } }.fold(
                { shown ->
                    val entries = shown.map { entry(it).clickEvent(ClickEvent.runCommand("/$rootLiteral $open $it")) }
                    context.sendTranslatedMessage(c.source, tr("$key.header", Argument.numeric("page", page), Argument.component("entries", entries.infoList())))
                },
                { fail(c.source, key, Unexpected(it)) },
            )
            0
        }
        executes { page(it, 1) }
        integer("page", 1) { executes { page(it, it.intParam("page")) } }
    }
}
