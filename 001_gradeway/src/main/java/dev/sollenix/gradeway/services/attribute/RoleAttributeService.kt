package dev.sollenix.gradeway.services.attribute

import arrow.core.Either
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.role.RoleAttributeEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.services.AttributeService
import java.util.UUID
import kotlin.Unit
import net.kyori.adventure.key.Key

/**
 * The attribute service for roles.
 */
public interface RoleAttributeService {

    /**
     * Adds an attribute to a role.
     */
    public fun <TValue : Any> addRoleAttribute(
        id: UUID,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Adds an attribute to a role.
     */
    public fun <TValue : Any> addRoleAttribute(
        entity: RoleEntity,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Adds an attribute to a role.
     */
    public fun <TValue : Any> addRoleAttribute(
        idOrName: String,
        attribute: Attribute<TValue>,
    ): Either<AttributeService.AddAttributeError, SharedAttributeEntity>

    /**
     * Updates the value of a role attribute.
     */
    public fun <TValue : Any> updateRoleAttribute(
        id: UUID,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Updates the value of a role attribute.
     */
    public fun <TValue : Any> updateRoleAttribute(
        entity: RoleEntity,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Updates the value of a role attribute.
     */
    public fun <TValue : Any> updateRoleAttribute(
        idOrName: String,
        key: Key,
        value: TValue,
    ): Either<AttributeService.UpdateAttributeError, SharedAttributeEntity>

    /**
     * Removes an attribute from a role.
     */
    public fun removeRoleAttribute(
        id: UUID,
        key: Key,
    ): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Removes an attribute from a role.
     */
    public fun removeRoleAttribute(
        entity: RoleEntity,
        key: Key,
    ): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Removes an attribute from a role.
     */
    public fun removeRoleAttribute(
        idOrName: String,
        key: Key,
    ): Either<AttributeService.RemoveAttributeError, Unit>

    /**
     * Clears all attributes from a role.
     */
    public fun clearRoleAttributes(id: UUID): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Clears all attributes from a role.
     */
    public fun clearRoleAttributes(
        entity: RoleEntity,
    ): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Clears all attributes from a role.
     */
    public fun clearRoleAttributes(
        idOrName: String,
    ): Either<AttributeService.ClearAttributesError, Unit>

    /**
     * Determines if a role has a specific attribute.
     */
    public fun hasRoleAttribute(id: UUID, key: Key): Boolean

    /**
     * Determines if a role has a specific attribute.
     */
    public fun hasRoleAttribute(entity: RoleEntity, key: Key): Boolean

    /**
     * Determines if a role has a specific attribute.
     */
    public fun hasRoleAttribute(idOrName: String, key: Key): Boolean

    /**
     * Gets the value of a role's attribute.
     */
    public fun getRoleAttribute(id: UUID, key: Key): RoleAttributeEntity?

    /**
     * Gets the value of a role's attribute.
     */
    public fun getRoleAttribute(entity: RoleEntity, key: Key): RoleAttributeEntity?

    /**
     * Gets the value of a role's attribute.
     */
    public fun getRoleAttribute(idOrName: String, key: Key): RoleAttributeEntity?
}
