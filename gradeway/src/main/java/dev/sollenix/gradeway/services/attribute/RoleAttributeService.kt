/*
 * Declares the same attribute contract for roles. Each action is offered by role UUID, by
 * RoleEntity or by a String. The error types come from AttributeService, the same ones the player
 * service uses, so failures from both can be handled by shared code.
 */
package dev.sollenix.gradeway.services.attribute

import arrow.core.Either

import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.role.RoleAttributeEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.services.AttributeService

import java.util.UUID

import net.kyori.adventure.key.Key

interface RoleAttributeService {
    /**
     * As with players, add hands back a SharedAttributeEntity, and the unbounded TValue lets the
     * Attribute carry a nullable value type.
     */
    fun <TValue> addRoleAttribute(actor: Actor, id: UUID, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity>
    fun <TValue> addRoleAttribute(actor: Actor, entity: RoleEntity, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity>
    fun <TValue> addRoleAttribute(actor: Actor, idOrName: String, attribute: Attribute<TValue>): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * The Any bound on TValue rules out null values at compile time; the role's attribute to
     * change is chosen by its Key.
     */
    fun <TValue : Any> updateRoleAttribute(actor: Actor, id: UUID, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>
    fun <TValue : Any> updateRoleAttribute(actor: Actor, entity: RoleEntity, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>
    fun <TValue : Any> updateRoleAttribute(actor: Actor, idOrName: String, key: Key, value: TValue): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Remove and clear return Unit on the Right side, so success only confirms the change. Clear
     * has no Key and applies to all of the role's attributes.
     */
    fun removeRoleAttribute(actor: Actor, id: UUID, key: Key): Either<AttributeService.RemoveAttributeError, Unit>
    fun removeRoleAttribute(actor: Actor, entity: RoleEntity, key: Key): Either<AttributeService.RemoveAttributeError, Unit>
    fun removeRoleAttribute(actor: Actor, idOrName: String, key: Key): Either<AttributeService.RemoveAttributeError, Unit>

    fun clearRoleAttributes(actor: Actor, id: UUID): Either<AttributeService.ClearAttributesError, Unit>
    fun clearRoleAttributes(actor: Actor, entity: RoleEntity): Either<AttributeService.ClearAttributesError, Unit>
    fun clearRoleAttributes(actor: Actor, idOrName: String): Either<AttributeService.ClearAttributesError, Unit>

    fun hasRoleAttribute(id: UUID, key: Key): Boolean
    fun hasRoleAttribute(entity: RoleEntity, key: Key): Boolean
    fun hasRoleAttribute(idOrName: String, key: Key): Boolean

    /**
     * Get returns the role-specific RoleAttributeEntity, unlike add and update, and yields null
     * when nothing matches.
     */
    fun getRoleAttribute(id: UUID, key: Key): RoleAttributeEntity?
    fun getRoleAttribute(entity: RoleEntity, key: Key): RoleAttributeEntity?
    fun getRoleAttribute(idOrName: String, key: Key): RoleAttributeEntity?
}
