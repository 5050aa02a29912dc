/*
 * The database-backed AttributeService: the attributes of roles and players, one row per owner and
 * key holding the type name and the encoded value. Both owner kinds share one implementation
 * (Rows); the public overloads only say how the owner is found.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.attribute.AttributeType
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.database.models.player.DatabasePlayerAttributeEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.player.PlayerAttributesTable
import dev.sollenix.gradeway.database.models.role.DatabaseRoleAttributeEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.RoleAttributesTable
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerAttributeEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleAttributeEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.events.attribute.AttributeAddEvent
import dev.sollenix.gradeway.events.attribute.AttributeAddedEvent
import dev.sollenix.gradeway.events.attribute.AttributeRemoveEvent
import dev.sollenix.gradeway.events.attribute.AttributeRemovedEvent
import dev.sollenix.gradeway.events.attribute.AttributeUpdateEvent
import dev.sollenix.gradeway.events.attribute.AttributeUpdatedEvent
import dev.sollenix.gradeway.events.attribute.AttributesClearEvent
import dev.sollenix.gradeway.events.attribute.AttributesClearedEvent
import dev.sollenix.gradeway.registries.AttributeTypeRegistry
import dev.sollenix.gradeway.services.AttributeService.*
import java.util.UUID
import net.kyori.adventure.key.Key
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Each public overload turns its owner argument into a lookup lambda and hands it to players or
 * roles. The lambda runs later, inside a transaction or mutation, so the owner is read at that
 * moment. The entity overloads keep only the entity's id, so if that row has since been deleted,
 * changes get EntityNotFound and reads get null.
 */
public class CommonAttributeService(private val gradeway: CommonGradeway<*>) : AttributeService {
    /**
     * Binds Rows to the player attribute table, matching rows on playerId and key. The retype
     * lambda sets the type name and updatedAt on an updated row, and the trailing lambda inserts a
     * new row.
     */
    private val players = Rows(DatabasePlayerAttributeEntity, PlayerAttributesTable.playerId, PlayerAttributesTable.key, EventSubject::Player, { row, type -> row.type = type; row.updatedAt = gradeway.now() }) { owner, key, type, value ->
        DatabasePlayerAttributeEntity.new {
            playerId = owner
            this.key = key
            this.type = type
            this.value = value
            createdAt = gradeway.now()
            // Copies createdAt instead of calling now() again, so a new row starts with equal
            // created and updated times.
            updatedAt = createdAt
        }
    }

    /**
     * Same wiring as players, with roleId as the owner column.
     */
    private val roles = Rows(DatabaseRoleAttributeEntity, RoleAttributesTable.roleId, RoleAttributesTable.key, EventSubject::Role, { row, type -> row.type = type; row.updatedAt = gradeway.now() }) { owner, key, type, value ->
        DatabaseRoleAttributeEntity.new {
            roleId = owner
            this.key = key
            this.type = type
            this.value = value
            createdAt = gradeway.now()
            updatedAt = createdAt
        }
    }

    /**
     * The lookups return only the EntityID, since Rows needs nothing but the id to match its owner
     * column. Resolving a string is left to findPlayer and findRole.
     */
    private fun player(id: UUID): () -> EntityID<UUID>? = { DatabasePlayerEntity.findById(id)?.id }
    private fun player(idOrName: String): () -> EntityID<UUID>? = { findPlayer(idOrName)?.id }
    private fun role(id: UUID): () -> EntityID<UUID>? = { DatabaseRoleEntity.findById(id)?.id }
    private fun role(idOrName: String): () -> EntityID<UUID>? = { findRole(idOrName)?.id }

    override fun <TValue> addPlayerAttribute(actor: Actor, id: UUID, attribute: Attribute<TValue>) = players.add(actor, player(id), attribute)
    override fun <TValue> addPlayerAttribute(actor: Actor, entity: PlayerEntity, attribute: Attribute<TValue>) = players.add(actor, player(entity.id.value), attribute)
    override fun <TValue> addPlayerAttribute(actor: Actor, idOrName: String, attribute: Attribute<TValue>) = players.add(actor, player(idOrName), attribute)
    override fun <TValue : Any> updatePlayerAttribute(actor: Actor, id: UUID, key: Key, value: TValue) = players.update(actor, player(id), key, value)
    override fun <TValue : Any> updatePlayerAttribute(actor: Actor, entity: PlayerEntity, key: Key, value: TValue) = players.update(actor, player(entity.id.value), key, value)
    override fun <TValue : Any> updatePlayerAttribute(actor: Actor, idOrName: String, key: Key, value: TValue) = players.update(actor, player(idOrName), key, value)
    override fun removePlayerAttribute(actor: Actor, id: UUID, key: Key) = players.remove(actor, player(id), key)
    override fun removePlayerAttribute(actor: Actor, entity: PlayerEntity, key: Key) = players.remove(actor, player(entity.id.value), key)
    override fun removePlayerAttribute(actor: Actor, idOrName: String, key: Key) = players.remove(actor, player(idOrName), key)
    override fun clearPlayerAttributes(actor: Actor, id: UUID) = players.clear(actor, player(id))
    override fun clearPlayerAttributes(actor: Actor, entity: PlayerEntity) = players.clear(actor, player(entity.id.value))
    override fun clearPlayerAttributes(actor: Actor, idOrName: String) = players.clear(actor, player(idOrName))
    /**
     * Runs the same lookup and query as get, so a missing player and a missing key both give false
     * rather than an error.
     */
    override fun hasPlayerAttribute(id: UUID, key: Key) = players.get(player(id), key) != null
    override fun hasPlayerAttribute(entity: PlayerEntity, key: Key) = players.get(player(entity.id.value), key) != null
    override fun hasPlayerAttribute(idOrName: String, key: Key) = players.get(player(idOrName), key) != null
    /**
     * Null stands for either a missing owner or a missing key, and callers cannot tell the two
     * apart.
     */
    override fun getPlayerAttribute(id: UUID, key: Key): PlayerAttributeEntity? = players.get(player(id), key)
    override fun getPlayerAttribute(entity: PlayerEntity, key: Key): PlayerAttributeEntity? = players.get(player(entity.id.value), key)
    override fun getPlayerAttribute(idOrName: String, key: Key): PlayerAttributeEntity? = players.get(player(idOrName), key)

    override fun <TValue> addRoleAttribute(actor: Actor, id: UUID, attribute: Attribute<TValue>) = roles.add(actor, role(id), attribute)
    override fun <TValue> addRoleAttribute(actor: Actor, entity: RoleEntity, attribute: Attribute<TValue>) = roles.add(actor, role(entity.id.value), attribute)
    override fun <TValue> addRoleAttribute(actor: Actor, idOrName: String, attribute: Attribute<TValue>) = roles.add(actor, role(idOrName), attribute)
    override fun <TValue : Any> updateRoleAttribute(actor: Actor, id: UUID, key: Key, value: TValue) = roles.update(actor, role(id), key, value)
    override fun <TValue : Any> updateRoleAttribute(actor: Actor, entity: RoleEntity, key: Key, value: TValue) = roles.update(actor, role(entity.id.value), key, value)
    override fun <TValue : Any> updateRoleAttribute(actor: Actor, idOrName: String, key: Key, value: TValue) = roles.update(actor, role(idOrName), key, value)
    override fun removeRoleAttribute(actor: Actor, id: UUID, key: Key) = roles.remove(actor, role(id), key)
    override fun removeRoleAttribute(actor: Actor, entity: RoleEntity, key: Key) = roles.remove(actor, role(entity.id.value), key)
    override fun removeRoleAttribute(actor: Actor, idOrName: String, key: Key) = roles.remove(actor, role(idOrName), key)
    override fun clearRoleAttributes(actor: Actor, id: UUID) = roles.clear(actor, role(id))
    override fun clearRoleAttributes(actor: Actor, entity: RoleEntity) = roles.clear(actor, role(entity.id.value))
    override fun clearRoleAttributes(actor: Actor, idOrName: String) = roles.clear(actor, role(idOrName))
    override fun hasRoleAttribute(id: UUID, key: Key) = roles.get(role(id), key) != null
    override fun hasRoleAttribute(entity: RoleEntity, key: Key) = roles.get(role(entity.id.value), key) != null
    override fun hasRoleAttribute(idOrName: String, key: Key) = roles.get(role(idOrName), key) != null
    override fun getRoleAttribute(id: UUID, key: Key): RoleAttributeEntity? = roles.get(role(id), key)
    override fun getRoleAttribute(entity: RoleEntity, key: Key): RoleAttributeEntity? = roles.get(role(entity.id.value), key)
    override fun getRoleAttribute(idOrName: String, key: Key): RoleAttributeEntity? = roles.get(role(idOrName), key)

    /**
     * The attribute rows of one owner kind, keyed by [owner] and [key]; [retype] stamps a changed
     * row with its type and the time. Each change resolves the owner through the lookup it is given,
     * which returns null when there is none.
     */
    private inner class Rows<TRow>(
        val rows: UUIDEntityClass<TRow>,
        val owner: Column<EntityID<UUID>>,
        val key: Column<Key>,
        val subject: (UUID) -> EventSubject,
        val retype: (TRow, String) -> Unit,
        val new: (EntityID<UUID>, Key, String, String) -> TRow,
    ) where TRow : UUIDEntity, TRow : SharedAttributeEntity, TRow : Auditable {
        // Must run inside a transaction. The parameter key shadows the column property, so the
        // column is named through this@Rows. firstOrNull takes one row if more than one matches.
        fun row(ownerId: EntityID<UUID>, key: Key): TRow? = rows.find { (owner eq ownerId) and (this@Rows.key eq key) }.firstOrNull()

        // Opens its own transaction so that find() and the row query share it. A null owner gives
        // null without querying the attributes.
        fun get(find: () -> EntityID<UUID>?, key: Key): TRow? = transaction(gradeway.database) { find()?.let { row(it, key) } }

        // The first block resolves and checks, then returns the owner id. The event lambda and the
        // write block both receive that id, so the write cannot start without a successful check.
        fun <T> add(actor: Actor, find: () -> EntityID<UUID>?, attribute: Attribute<T>): Either<AddAttributeError, SharedAttributeEntity> =
            gradeway.mutation(actor, AddAttributeError.Cancelled, AddAttributeError::Unexpected, {
                val ownerId = find() ?: raise(AddAttributeError.EntityNotFound)
                // Checked before inserting because row() reads only the first match. A second row
                // for the same owner and key would be hidden from get, update and remove.
                if (row(ownerId, attribute.key) != null) raise(AddAttributeError.AttributeAlreadyExists)
                ownerId
            }, { AttributeAddEvent(actor, subject(it.value), attribute) }) { ownerId ->
                val value = attribute.type.encode(attribute.value)
                // The type's type string is the name written to the row, and the added event reads
                // it back from the new row.
                new(ownerId, attribute.key, attribute.type.type, value).also {
                    created(it)
                    emit(AttributeAddedEvent(actor, subject(ownerId.value), attribute.key, it.type, value))
                }
            }

        /** The value's class picks the type, so an update may change the stored type. */
        fun update(actor: Actor, find: () -> EntityID<UUID>?, key: Key, value: Any): Either<UpdateAttributeError, SharedAttributeEntity> =
            gradeway.mutation(actor, UpdateAttributeError.Cancelled, UpdateAttributeError::Unexpected, {
                val ownerId = find() ?: raise(UpdateAttributeError.EntityNotFound)
                val row = row(ownerId, key) ?: raise(UpdateAttributeError.AttributeNotExists)
                // The registry is searched by the runtime class of value, so an update with 5
                // looks up Int's type, and the cast lets encode take Any. A class with no
                // qualified name, such as an anonymous one, is reported by its toString instead.
                @Suppress("UNCHECKED_CAST")
                val type = AttributeTypeRegistry.findByKlass(value::class) as AttributeType<Any>?
                    ?: raise(UpdateAttributeError.AttributeTypeNotRegistered(value::class.qualifiedName ?: value::class.toString()))
                // All three values go on to the write block, while the event lambda destructures
                // only the owner id.
                Triple(ownerId, row, type)
            }, { (ownerId) -> AttributeUpdateEvent(actor, subject(ownerId.value), key, value) }) { (ownerId, row, type) ->
                val encoded = type.encode(value)
                // Emitted before update(row) so row.value still holds the old encoded value. After
                // the write, old and new would read the same.
                emit(AttributeUpdatedEvent(actor, subject(ownerId.value), key, row.value, encoded))
                // The this. sends the call to the mutation block's update rather than to
                // Rows.update. retype then stamps the new type name and updatedAt.
                this.update(row) { it.value = encoded; retype(it, type.type) }
                // Returns the same row, now holding the new value and type.
                row
            }

        fun remove(actor: Actor, find: () -> EntityID<UUID>?, key: Key): Either<RemoveAttributeError, Unit> =
            gradeway.mutation(actor, RemoveAttributeError.Cancelled, RemoveAttributeError::Unexpected, {
                val ownerId = find() ?: raise(RemoveAttributeError.EntityNotFound)
                // The row found here is the one the write block deletes, so it is not queried a
                // second time.
                ownerId to (row(ownerId, key) ?: raise(RemoveAttributeError.AttributeNotExists))
            }, { (ownerId) -> AttributeRemoveEvent(actor, subject(ownerId.value), key) }) { (ownerId, row) ->
                deleted(row)
                row.delete()
                // Only the key is reported, and it is read from the argument rather than from the
                // deleted row.
                emit(AttributeRemovedEvent(actor, subject(ownerId.value), key))
            }

        fun clear(actor: Actor, find: () -> EntityID<UUID>?): Either<ClearAttributesError, Unit> =
            gradeway.mutation(actor, ClearAttributesError.Cancelled, ClearAttributesError::Unexpected, {
                val ownerId = find() ?: raise(ClearAttributesError.EntityNotFound)
                // All of the owner's rows are loaded into a list before anything is deleted. An
                // owner with zero attributes fails with NoAttributesFound instead of succeeding
                // with nothing to do.
                ownerId to rows.find { owner eq ownerId }.toList().ifEmpty { raise(ClearAttributesError.NoAttributesFound) }
            }, { (ownerId) -> AttributesClearEvent(actor, subject(ownerId.value)) }) { (ownerId, removed) ->
                removed.forEach { deleted(it); it.delete() }
                // The cleared event lists each removed key, in the order the query returned the
                // rows.
                emit(AttributesClearedEvent(actor, subject(ownerId.value), removed.map { it.key }))
            }
    }
}
