package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.services.GroupService
import java.util.UUID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

/**
 * Group membership operations for an owner; TReference is the type returned for each attached
 * group.
 */
interface GroupReference<TReference> {

	/**
	 * Returns a collection of the groups associated with the target entity or player object.
	 *
	 * @return the collection of groups associated with the target
	 */
	val groups: SizedIterable<TReference>

	/**
	 * Adds a group to this object. If the targeted group is circular, the operation fails with an
	 * error.
	 *
	 * @param id the id of the group to add
	 * @return an [Either] containing the added reference, or an error if the addition failed
	 */
	fun addGroup(id: UUID): Either<GroupService.AddTargetError, TReference>

	/**
	 * Adds a group with the specified name or ID to the object. If the targeted group is circular, the
	 * operation fails with an error.
	 *
	 * @param idOrName the name or ID of the group to add to the object
	 * @return an [Either] containing the added reference, or an error if the addition failed
	 */
	fun addGroup(idOrName: String): Either<GroupService.AddTargetError, TReference>

	/**
	 * Adds a group reference to the object. The group is added only if it was not circular. The group
	 * should have gone through the underlying API first to ensure it exists.
	 *
	 * @throws GradewayError if the passed in entity was not local
	 * @param entity the entity of the group to add
	 * @return a [Either] containing the added reference or a service error
	 */
	fun addGroup(entity: GroupEntity): Either<GroupService.AddTargetError, TReference>

	/**
	 * Removes a group from the object. If the object currently does not reference the target, the
	 * operation fails with an error.
	 *
	 * @param id the id of the group to remove
	 * @return an [Either] indicating the result of the operation
	 */
	fun removeGroup(id: UUID): Either<GroupService.RemoveTargetError, Unit>

	/**
	 * Removes a group from the object. If the object currently does not reference the specified group,
	 * the operation fails with an error.
	 *
	 * @param idOrName the name or ID of the group to remove
	 * @return an [Either] indicating the result of the operation
	 */
	fun removeGroup(idOrName: String): Either<GroupService.RemoveTargetError, Unit>

	/**
	 * Removes a group reference from this object if it exists.
	 *
	 * @throws GradewayError if the passed in entity was not local
	 * @param entity the entity reference of the group to remove
	 * @return an [Either] indicating the result of the operation
	 */
	fun removeGroup(entity: GroupEntity): Either<GroupService.RemoveTargetError, Unit>
}
