/*
 * Holds one TOML configuration file and its decoded value. load reads the file, writing the
 * default first when the file is missing; reload reads it again. Unknown keys are ignored and
 * missing keys keep their defaults.
 */
package dev.sollenix.gradeway.configs

import arrow.core.Either
import com.akuleshov7.ktoml.Toml
import com.akuleshov7.ktoml.TomlInputConfig
import dev.sollenix.gradeway.utilities.lifecycle.Loadable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.KSerializer

class ConfigEntry<T : BaseConfig>(
    val path: Path,
    private val serializer: KSerializer<T>,
    private val default: T,
) : Loadable, Reloadable {
    /** The decoded file; the default until [load] succeeds. */
    @Volatile
    var config: T = default
        private set

    override fun load(): Either<Throwable, Unit> = Either.catch {
        if (!path.exists()) {
            path.parent?.createDirectories()
            path.writeText(TOML.encodeToString(serializer, default))
        }
        // A file that fails to decode leaves the previous value in place.
        config = TOML.decodeFromString(serializer, path.readText())
    }

    override fun reload(): Either<Throwable, Unit> = load()

    private companion object {
        val TOML = Toml(inputConfig = TomlInputConfig(ignoreUnknownNames = true))
    }
}
