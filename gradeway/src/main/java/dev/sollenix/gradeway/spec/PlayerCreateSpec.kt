/*
 * Carries a player's Minecraft UUID, its name and a weight preset to -1, for creation.
 */
package dev.sollenix.gradeway.spec

import java.util.UUID

class PlayerCreateSpec(var id: UUID, var name: String) {
    var weight: Int = -1
}
