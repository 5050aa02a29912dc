/*
 * Delivers audit notifications as translated chat messages to online players who hold the notify
 * permission and are still receiving notifications. notify drops every other notification kind,
 * then schedules delivery through the gradeway scheduler. deliver builds one message and sends it
 * to each matching player through the platform. createMessage fills the translation arguments,
 * using changeList and changeLine for capped field changes and actorName for the display name.
 */
package dev.sollenix.gradeway.notification.drivers.ingame

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditFieldChange
import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.commands.extensions.infoList
import dev.sollenix.gradeway.extensions.formatUTC
import dev.sollenix.gradeway.extensions.toIdArgument
import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.notification.NotificationNotifier

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TranslatableComponent
import net.kyori.adventure.text.minimessage.translation.Argument

public class IngameNotificationNotifier<TPlayer>(
    private val gradeway: CommonGradeway<*>,
    private val platform: IngameNotificationPlatform<TPlayer>,
) : NotificationNotifier {

    override fun notify(notification: Notification) {
        // Other notification kinds are ignored silently, because the message needs actor, target
        // and change data.
        if (notification !is AuditNotification) return

        gradeway.scheduler.runTask {
            // Any exception thrown while building or sending is caught and only logged, so it
            // never escapes the scheduled task. Players reached before the failure keep their
            // message.
            runCatching {
                deliver(notification)
            }.onFailure {
                gradeway.logger.error("Failed to deliver in-game notification: ${it.localizedMessage}")
            }
        }
    }

    private fun deliver(notification: AuditNotification) {
        val message = createMessage(notification)

        // The message is built once and shared by all recipients. The permission check runs before
        // the per-player receiving lookup.
        platform.onlinePlayers()
            .filter { platform.hasPermission(it, PERMISSION) }
            .filter { gradeway.notifications.isReceiving(platform.uniqueId(it)) }
            .forEach { platform.sendTranslatedMessage(it, message) }
    }

    private fun createMessage(notification: AuditNotification): TranslatableComponent {
        return Component.translatable(
            "gradeway.notification.ingame.audit",
            Argument.string("actor", actorName(notification)),
            Argument.string("actor_id", notification.actorLabel),
            Argument.string("action", notification.action),
            Argument.string("target", notification.target.type),
            Argument.string("target_ids", notification.targetLabel),
            Argument.string("time", notification.timestamp.formatUTC()),
            Argument.component("changes", changeList(notification.changes)),
            notification.target.id.toIdArgument(),
        )
    }

    private fun changeList(changes: List<AuditFieldChange>): Component {
        // With 10 changes, the first 8 become lines and a ninth line reports a count of 2. With 8
        // or fewer changes, no extra line is added.
        val lines = changes.take(MAX_CHANGES).map(::changeLine).toMutableList()
        if (changes.size > MAX_CHANGES) {
            lines += Component.translatable(
                "gradeway.notification.ingame.audit.more",
                Argument.numeric("count", changes.size - MAX_CHANGES),
            )
        }

        return lines.infoList()
    }

    private fun changeLine(change: AuditFieldChange): Component {
        val (fieldName, before, after) = change
        val field = Argument.string("field", fieldName)
        // A null before means the field was added, and a null after means it was removed. If both
        // are null, the added branch wins and shows an empty value.
        return when {
            before == null -> Component.translatable(
                "gradeway.notification.ingame.audit.added",
                field,
                Argument.string("value", after.orEmpty().truncate()),
            )
            after == null -> Component.translatable(
                "gradeway.notification.ingame.audit.removed",
                field,
                Argument.string("value", before.truncate()),
            )
            else -> Component.translatable(
                "gradeway.notification.ingame.audit.changed",
                field,
                Argument.string("before", before.truncate()),
                Argument.string("after", after.truncate()),
            )
        }
    }

    private fun String.truncate(): String {
        // A 60-character value becomes its first 47 characters plus an ellipsis, 48 in total.
        return if (length <= MAX_VALUE_LENGTH) this else take(MAX_VALUE_LENGTH - 1) + "…"
    }

    private fun actorName(notification: AuditNotification): String {
        // Non-player actors use the label as is. For players, an unknown name falls back to the
        // UUID string.
        val actor = notification.actor as? Actor.Player ?: return notification.actorLabel
        return platform.playerName(actor.uniqueId) ?: actor.uniqueId.toString()
    }

    public companion object {
        public const val PERMISSION: String = "gradeway.notify"
        private const val MAX_CHANGES = 8
        private const val MAX_VALUE_LENGTH = 48
    }
}
