/*
 * Declares group membership operations for a holder. Reads return TReference rows, and changes
 * take an Actor and return Either with a GroupService error on the left.
 */
package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.services.GroupService
import java.util.UUID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface GroupReference<TReference : Any> {
    val groups: SizedIterable<TReference>

    fun addGroup(actor: Actor, id: UUID): Either<GroupService.AddTargetError, TReference>
    /**
     * One string parameter carries either a UUID or a name, and the implementer decides how the
     * two are told apart.
     */
    fun addGroup(actor: Actor, idOrName: String): Either<GroupService.AddTargetError, TReference>
    fun addGroup(actor: Actor, entity: GroupEntity): Either<GroupService.AddTargetError, TReference>

    /**
     * If the holder does not currently reference the group, the operation fails with an error. An
     * entity that was not loaded by this plugin fails as Unexpected.
     */
    fun removeGroup(actor: Actor, id: UUID): Either<GroupService.RemoveTargetError, Unit>
    fun removeGroup(actor: Actor, idOrName: String): Either<GroupService.RemoveTargetError, Unit>
    fun removeGroup(actor: Actor, entity: GroupEntity): Either<GroupService.RemoveTargetError, Unit>
}
