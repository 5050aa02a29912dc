/*
 * Registers the bundled English messages (lang/messages.properties, MiniMessage format) with
 * Adventure's global translator, so every translatable component Gradeway sends renders as text.
 * unload removes the source again; reload swaps it for a freshly read one.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import java.util.Locale
import java.util.ResourceBundle
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.minimessage.translation.MiniMessageTranslationStore
import net.kyori.adventure.translation.GlobalTranslator
import net.kyori.adventure.util.UTF8ResourceBundleControl

class CommonLanguageManager : LanguageManager {
    @Volatile
    private var store: MiniMessageTranslationStore? = null

    override fun load(): Either<Throwable, Unit> = Either.catch {
        val bundle = ResourceBundle.getBundle(BUNDLE, Locale.ENGLISH, javaClass.classLoader, UTF8ResourceBundleControl.utf8ResourceBundleControl())
        val store = MiniMessageTranslationStore.create(Key.key("gradeway", "messages"))
        store.defaultLocale(Locale.ENGLISH)
        // The messages are MiniMessage, not MessageFormat, so single quotes stay as written.
        store.registerAll(Locale.ENGLISH, bundle, false)
        GlobalTranslator.translator().addSource(store)
        this.store = store
    }

    override fun reload(): Either<Throwable, Unit> = either {
        unload().bind()
        load().bind()
    }

    override fun unload(): Either<Throwable, Unit> = Either.catch {
        store?.let { GlobalTranslator.translator().removeSource(it) }
        store = null
    }

    private companion object {
        const val BUNDLE = "lang.messages"
    }
}
