/*
 * Auditable permission node: its value string and its type, an exact node or a wildcard node. The
 * node decides itself whether it matches a queried permission, so all matching lives here.
 */
package dev.sollenix.gradeway.entity.permission

import dev.sollenix.gradeway.audit.Auditable
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PermissionEntity : Auditable {
    val id: EntityID<UUID>
    val value: String
    val type: Type
    val createdAt: Instant
    val updatedAt: Instant

    /**
     * Matching ignores case. A NORMAL node matches only its own value. A WILDCARD node `a.b.*`
     * matches `a.b` and every node below it, not `a.bc`; `*` matches every permission.
     */
    fun validatePermission(permission: String): Boolean {
        if (type == Type.NORMAL) return value.equals(permission, ignoreCase = true)
        val prefix = value.removeSuffix("*").removeSuffix(".")
        return prefix.isEmpty() || permission.equals(prefix, ignoreCase = true) ||
            permission.startsWith("$prefix.", ignoreCase = true)
    }

    enum class Type {
        NORMAL,
        WILDCARD;

        companion object {
            /**
             * The type a node gets when it is created on demand: WILDCARD when it ends in `*`.
             */
            fun of(value: String): Type = if (value.endsWith("*")) WILDCARD else NORMAL
        }
    }
}
