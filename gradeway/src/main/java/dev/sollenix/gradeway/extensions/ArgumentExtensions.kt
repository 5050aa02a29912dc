/*
 * Builds the MiniMessage arguments messages share, so each placeholder has one name everywhere.
 */
package dev.sollenix.gradeway.extensions

import java.util.UUID
import net.kyori.adventure.text.ComponentLike
import net.kyori.adventure.text.minimessage.translation.Argument

/** This id as the `<id>` placeholder. */
fun UUID.toIdArgument(): ComponentLike = Argument.string("id", toString())
