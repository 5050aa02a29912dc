/*
 * Finds driver jars in the gradeway drivers directory, loads each one through its own class
 * loader, and keeps every loaded or registered driver in one in-memory set until unload. For each
 * jar, load reads the bundled driver.json into a DriverConfig and instantiates the class named by
 * its entry. It then attaches the config and class loader, adds the driver to the set and only
 * then calls its load hook. registerDriver takes an already built driver through the same
 * add-then-load path, using a config made here. unload calls each driver's unload, closes any jar
 * class loader and empties the set, while findDriver looks drivers up by id and type.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.DriverConfig
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.extensions.createDirectoryIfNotExists
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Path
import java.util.zip.ZipFile
import kotlin.io.path.listDirectoryEntries
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

class CommonDriverManager(
        val gradeway: CommonGradeway<*>
) : DriverManager {
    private val drivers: MutableSet<Driver> = mutableSetOf()
    /**
     * Computed at construction, so the directory already exists when load scans it.
     */
    private val directory: Path = gradeway.directory.createDirectoryIfNotExists("drivers", true, false)

    override fun load(): Either<Throwable, Unit> = either {
        try {
            // Only direct entries matching *.jar are taken; a failure listing the directory is
            // caught below and returned as Left.
            val jars = directory.listDirectoryEntries("*.jar")
            if (jars.isEmpty()) {
                gradeway.logger.info("No driver jars found in '${directory}'.")
            } else {
                gradeway.logger.info("Found ${jars.size} driver jar(s) in '${directory}'.")
            }

            // loadDriver logs and swallows its own failures, so one bad jar neither stops the
            // remaining jars nor turns the result into Left.
            jars.forEach { path ->
                loadDriver(path.toFile())
            }
        } catch (throwable: Throwable) {
            raise(throwable)
        }
    }

    override fun unload(): Either<Throwable, Unit> = either {
        try {
            gradeway.logger.info("Unloading ${drivers.size} driver(s).")

            drivers.forEach { driver ->
                val (id, type) = driver.config
                // The per-driver try keeps one failing driver from skipping the others; if
                // driver.unload throws, its class loader is not closed.
                try {
                    driver.unload()
                    // registerDriver never sets a class loader, hence the safe call.
                    driver.classLoader?.close()
                    gradeway.logger.info("Unloaded driver '${id}' (type=${type}).")
                } catch (throwable: Throwable) {
                    gradeway.logger.error("Failed to unload driver '$id' (type=$type): ${throwable.localizedMessage}")
                }
            }
            // Cleared after the loop, so findDriver returns null afterwards even for drivers whose
            // unload failed.
            drivers.clear()
        } catch (throwable: Throwable) {
            raise(throwable)
        }
    }

    /**
     * Linear scan returning the first match or null; mutableSetOf keeps insertion order, so the
     * earliest added driver with that id and type wins.
     */
    override fun findDriver(id: String, type: DriverType) = drivers.firstOrNull {
        val (configId, configType) = it.config
        configId == id && configType == type
    }

    override fun registerDriver(id: String, type: DriverType, driver: Driver): Boolean {
        // Falls back to the id when the class has no qualified name, as with anonymous or local
        // classes.
        val qualifiedName = driver::class.qualifiedName ?: id

        // The config is assigned before the duplicate check, so even a rejected driver ends up
        // carrying this config.
        driver.config = DriverConfig(id = id, type = type, entry = qualifiedName)
        // add relies on Driver's equals and hashCode; load runs only for a driver that was newly
        // added.
        val registered = drivers.add(driver)
        if (!registered) {
            gradeway.logger.warn("Unable to register driver '${id}' (type=${type}): Driver already registered.")
            return false
        }

        driver.load()
        gradeway.logger.info("Registered driver '${id}' (type=${type}).")
        return true
    }

    private fun loadDriver(file: File) {
        var zipFile: ZipFile? = null
        var classLoader: URLClassLoader? = null
        try {
            // Opened inside the try, so a file that cannot be read as a zip is logged and skipped.
            zipFile = ZipFile(file)
            val configEntry = zipFile.getEntry("driver.json")
            if (configEntry == null) {
                gradeway.logger.error("Unable to load driver '${file.name}': No driver config found.")
                return
            }

            val configStream = zipFile.getInputStream(configEntry)
            if (configStream == null) {
                gradeway.logger.error("Unable to load driver '${file.name}': Failed to open stream of config.")
                return
            }

            // use closes the entry stream after decoding; a malformed config throws and is logged
            // by the catch below.
            val config = configStream.use { stream ->
                Json.decodeFromStream<DriverConfig>(stream)
            }

            // The parent is this class's loader, so driver classes resolve gradeway types from it;
            // the loader is stored on the driver and closed in unload, or below when no driver of
            // this jar was added.
            classLoader = URLClassLoader(arrayOf(file.toURI().toURL()), this.javaClass.classLoader)

            // Initializes the class named by config.entry through its no-arg constructor; a
            // missing class, missing constructor or non-Driver type throws into the catch.
            val driver = Class.forName(config.entry, true, classLoader).getDeclaredConstructor().newInstance() as Driver
            driver.config = config
            driver.classLoader = classLoader
            val loaded = drivers.add(driver)
            if (!loaded) {
                gradeway.logger.warn("Unable to load driver '${file.name}' (id='${config.id}', type=${config.type}): Already loaded.")
                return
            }
            driver.load()
            gradeway.logger.info("Loaded driver '${file.name}' (id='${config.id}', type=${config.type}).")
        } catch (throwable: Throwable) {
            gradeway.logger.error("Unable to load driver '${file.name}': " + throwable.localizedMessage)
        } finally {
            // Closes the jar on every path, including the early returns above.
            zipFile?.close()
            if (drivers.none { it.classLoader === classLoader }) classLoader?.close()
        }
    }
}
