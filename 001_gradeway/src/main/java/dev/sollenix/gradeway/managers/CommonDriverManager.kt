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
import java.util.zip.ZipFile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

class CommonDriverManager<TPlatformConfig>(val gradeway: CommonGradeway<TPlatformConfig>) : DriverManager {
    private val drivers = mutableSetOf<Driver>()
    private val directory = createDirectoryIfNotExists(gradeway.directory, "drivers", true, false)

    override fun load(): Either<Throwable, Unit> = either {
        try {
            // listFiles returns null when the path is not a readable directory; the !! then
            // throws, and that surfaces as a Left.
            val files = directory.listFiles { file -> file.extension == "jar" }!!

            if (files.isEmpty()) {
                gradeway.logger.info("No driver jars found in '${directory.path}'.")
            } else {
                gradeway.logger.info("Found ${files.size} driver jar(s) in '${directory.path}'.")
            }

            files.forEach {
                loadDriver(it)
            }
        }
        catch (throwable: Throwable) {
            raise(throwable)
        }
    }

    override fun unload(): Either<Throwable, Unit>  = either {
        try {
            gradeway.logger.info("Unloading ${drivers.size} driver(s).")

            // A driver that fails to unload is logged and skipped; the rest are still unloaded and
            // the set is cleared.
            drivers.forEach {
                val (id, type) = it.config
                try {
                    it.unload()
                    it.classLoader?.close()
                    gradeway.logger.info("Unloaded driver '$id' (type=$type).")
                }
                catch (throwable: Throwable) {
                    gradeway.logger.error("Failed to unload driver '$id' (type=$type): ${throwable.localizedMessage}")
                }
            }

            drivers.clear()
        }
        catch (throwable: Throwable) {
            raise(throwable)
        }
    }

    override fun findDriver(id: String, type: DriverType): Driver? {
        return drivers.find {
            val (configId, configType) = it.config
            configId == id && configType == type
        }
    }

    override fun registerDriver(id: String, type: DriverType, driver: Driver): Boolean {
        // Anonymous or local classes have no qualified name, so the id is used as the entry
        // instead.
        driver.config = DriverConfig(id, type, driver::class.qualifiedName ?: id)
        if (drivers.add(driver).not()) {
            gradeway.logger.warn("Unable to register driver '$id' (type=$type): Driver already registered.")
            return false
        }

        // load runs only after the add succeeds, so a rejected duplicate never starts.
        driver.load()

        gradeway.logger.info("Registered driver '$id' (type=$type).")
        return true
    }

    private fun loadDriver(file: File) {
        val zipFile = ZipFile(file)
        try {
            val entry = zipFile.getEntry("driver.json")
            if (entry == null) {
                gradeway.logger.error("Unable to load driver '${file.name}': No driver config found.")
                return
            }
            val stream = zipFile.getInputStream(entry)
            if (stream == null) {
                gradeway.logger.error("Unable to load driver '${file.name}': Failed to open stream of config.")
                return
            }
            val config = stream.use {
                Json.decodeFromStream<DriverConfig>(it)
            }
            // Each jar gets its own loader whose parent is this class's loader, so the Driver type
            // a jar sees matches the one used by the cast below.
            val classLoader = URLClassLoader(arrayOf(file.toURI().toURL()), this::class.java.classLoader)
            // Passing true runs the entry class's static initializers here, inside the catch.
            val clazz = Class.forName(config.entry, true, classLoader)
            val driver = clazz.getDeclaredConstructor().newInstance() as Driver
            driver.config = config
            driver.classLoader = classLoader
            // Duplicates are decided by the set's equality on Driver; a rejected driver is never
            // loaded.
            if (drivers.add(driver).not()) {
                gradeway.logger.warn("Unable to load driver '${file.name}' (id='${config.id}', type=${config.type}): Already loaded.")
                return
            }
            driver.load()
            gradeway.logger.info("Loaded driver '${file.name}' (id='${config.id}', type=${config.type}).")
        }
        catch (throwable: Throwable) {
            // A failure in one jar is only logged, so the remaining jars still load.
            gradeway.logger.error("Unable to load driver '${file.name}': ${throwable.localizedMessage}")
        }
        finally {
            // The zip is only needed to read driver.json; the class loader reads the jar on its
            // own.
            zipFile.close()
        }
    }
}
