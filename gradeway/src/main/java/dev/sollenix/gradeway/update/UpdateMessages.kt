/*
 * Builds Adventure chat components that announce a newer plugin version, using translation keys
 * filled with MiniMessage arguments. available picks one of two message keys based on the
 * clickable flag and fills in the current, latest and links arguments. The links come from
 * DOWNLOAD_PAGES, and each is rendered either as a click-to-open button or as a plain list entry.
 * Both styles share the same name and url arguments. PERMISSION names the node that gates who
 * receives these notices.
 */
package dev.sollenix.gradeway.update

import dev.sollenix.gradeway.utilities.SemVer
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import net.kyori.adventure.text.JoinConfiguration
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.translation.Argument

/**
 * Builds the plugin update announcements.
 */
object UpdateMessages {

    /**
     * Download pages, as `name to URL` pairs.
     */
    val DOWNLOAD_PAGES: List<Pair<String, String>> = listOf(
        "GitHub" to "https://releases.example/example-author/example-plugin/releases/latest",
        "Modrinth" to "https://modrinth.example/plugin/example-plugin",
        "Hangar" to "https://hangar.example/example-author/example-plugin",
    )

    /**
     * Builds the message announcing that [latest] is available, with a link to each of the
     * [DOWNLOAD_PAGES]. With [clickable] output the links form one line of buttons;
     * otherwise they are listed on separate lines.
     */
    fun available(current: SemVer, latest: SemVer, clickable: Boolean) = Component.translatable(
        if (clickable) "gradeway.update.available" else "gradeway.update.available.plain",
        Argument.string("current", current.toString()),
        Argument.string("latest", latest.toString()),
        Argument.component(
            "links",
            if (clickable) {
                // Buttons are joined with spaces into one line, and each carries its own openUrl
                // click event.
                Component.join(JoinConfiguration.spaces(), DOWNLOAD_PAGES.map { (name, url) -> button(name, url) })
            } else {
                // Plain entries are joined by newlines, giving one download page per line.
                Component.join(JoinConfiguration.newlines(), DOWNLOAD_PAGES.map { (name, url) -> listEntry(name, url) })
            },
        ),
    )

    /**
     * A single download link that opens [url] when clicked.
     */
    private fun button(name: String, url: String): Component = Component.text()
        .clickEvent(ClickEvent.openUrl(url))
        .append(Component.translatable("gradeway.update.available.link", linkArguments(name, url)))
        .build()

    /**
     * A single download link on a plain line.
     */
    private fun listEntry(name: String, url: String): Component =
        Component.translatable("gradeway.update.available.list", linkArguments(name, url))

    /**
     * Both link styles pass identical name and url arguments, so either translation key can use
     * both placeholders.
     */
    private fun linkArguments(name: String, url: String): List<ComponentLike> = listOf(
        Argument.string("name", name),
        Argument.string("url", url),
    )

    /**
     * The permission required to receive update availability notices.
     */
    const val PERMISSION: String = "gradeway.update.notify"
}
