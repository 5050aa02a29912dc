/*
 * Snapshots the roles matched by a query before a change and compares them afterwards. It queries
 * and refreshes entities directly, so callers run it inside an Exposed transaction.
 * Beside it lives the database-backed RoleService, and the shape of one audited mutation that the
 * services share.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import arrow.core.raise.Raise
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditRecorder
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.audit.audited
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRoleParentEntity
import dev.sollenix.gradeway.database.models.role.RoleParentsTable
import dev.sollenix.gradeway.database.models.role.RolesTable
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.fireCancellable
import dev.sollenix.gradeway.events.role.RoleCreateEvent
import dev.sollenix.gradeway.events.role.RoleCreatedEvent
import dev.sollenix.gradeway.events.role.RoleDefaultChangeEvent
import dev.sollenix.gradeway.events.role.RoleDefaultChangedEvent
import dev.sollenix.gradeway.events.role.RoleDeleteEvent
import dev.sollenix.gradeway.events.role.RoleDeletedEvent
import dev.sollenix.gradeway.events.role.RoleParentAddEvent
import dev.sollenix.gradeway.events.role.RoleParentAddedEvent
import dev.sollenix.gradeway.events.role.RoleParentRemoveEvent
import dev.sollenix.gradeway.events.role.RoleParentRemovedEvent
import dev.sollenix.gradeway.events.role.RoleRenameEvent
import dev.sollenix.gradeway.events.role.RoleRenamedEvent
import dev.sollenix.gradeway.events.role.RoleWeightChangeEvent
import dev.sollenix.gradeway.events.role.RoleWeightChangedEvent
import dev.sollenix.gradeway.services.RoleService.*
import dev.sollenix.gradeway.spec.RoleCreateSpec
import java.util.UUID
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.inList
import org.jetbrains.exposed.v1.core.lowerCase
import org.jetbrains.exposed.v1.dao.java.UUIDEntity
import org.jetbrains.exposed.v1.dao.java.UUIDEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedCollection
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Runs [block], then records an audit update for each role matched by [where] and emits a
 * [RoleDefaultChangedEvent] for any role whose default flag changed.
 */
private inline fun <T> auditDefaultChanges(
    actor: Actor,
    audit: AuditRecorder,
    where: Op<Boolean>,
    block: () -> T,
): T {
    // The role set is fixed before block runs, so roles that match where only after the change are
    // not audited.
    val roles = DatabaseRoleEntity.find(where).toList()

    val before = roles.associateWith { it.snapshot() }
    val wasDefault = roles.associateWith { it.isDefault }

    val result = block()

    roles.forEach { role ->
        role.refresh()

        audit.updated(role, before.getValue(role))

        // This compares against the flag saved before block. For example, false before and true
        // after emits one event carrying true.
        if (wasDefault.getValue(role) != role.isDefault) {
            audit.emit(RoleDefaultChangedEvent(actor, role.id.value, role.isDefault))
        }
    }

    return result
}

/**
 * Roles by name (ignoring case) and weight. A weight of -1 is one not chosen yet: the role takes
 * the default weight of the first group it joins that has one. Deleting a role removes its links
 * (players, parents, groups) through the cascade.
 */
public class CommonRoleService(private val gradeway: CommonGradeway<*>) : RoleService {
    private fun role(entity: RoleEntity): () -> DatabaseRoleEntity? = { DatabaseRoleEntity.findById(entity.id.value) }
    private fun roleOf(idOrName: String): () -> DatabaseRoleEntity? = { findRole(idOrName) }

    override fun create(actor: Actor, name: String, builder: RoleCreateSpec.() -> Unit): Either<CreateRoleError, RoleEntity> =
        gradeway.mutation(actor, CreateRoleError.Cancelled, CreateRoleError::Unexpected, {
            RoleCreateSpec(name).apply(builder).also { if (!isValidToken(it.name) || findRole(it.name) != null) raise(CreateRoleError.InvalidName) }
        }, { RoleCreateEvent(actor, it) }) { spec ->
            val role = DatabaseRoleEntity.new {
                this.name = spec.name
                weight = spec.weight
                isDefault = spec.isDefault
                createdAt = gradeway.now()
                updatedAt = createdAt
            }
            created(role)
            emit(RoleCreatedEvent(actor, role.id.value, role.name, role.weight, role.isDefault))
            role
        }

    override fun delete(actor: Actor, entity: RoleEntity) = delete(actor, role(entity))
    override fun delete(actor: Actor, idOrName: String) = delete(actor, roleOf(idOrName))

    private fun delete(actor: Actor, find: () -> DatabaseRoleEntity?): Either<DeleteRoleError, Unit> =
        gradeway.mutation(actor, DeleteRoleError.Cancelled, DeleteRoleError::Unexpected, {
            find() ?: raise(DeleteRoleError.EntityNotFound)
        }, { RoleDeleteEvent(actor, it) }) { role ->
            emit(RoleDeletedEvent(actor, role.id.value, role.name))
            deleted(role)
            role.delete()
        }

    override fun setName(actor: Actor, entity: RoleEntity, name: String) = setName(actor, role(entity), name)
    override fun setName(actor: Actor, idOrName: String, name: String) = setName(actor, roleOf(idOrName), name)

    private fun setName(actor: Actor, find: () -> DatabaseRoleEntity?, name: String): Either<SetNameError, Boolean> =
        gradeway.mutation(actor, SetNameError.Cancelled, SetNameError::Unexpected, {
            val role = find() ?: raise(SetNameError.EntityNotFound)
            if (role.name == name) raise(SetNameError.NameAlreadySet)
            if (!isValidToken(name) || findRole(name).let { it != null && it.id != role.id }) raise(SetNameError.InvalidName)
            role
        }, { RoleRenameEvent(actor, it, name) }) { role ->
            emit(RoleRenamedEvent(actor, role.id.value, role.name, name))
            update(role) { it.name = name; it.updatedAt = gradeway.now() }
            true
        }

    override fun setWeight(actor: Actor, entity: RoleEntity, weight: Int) = setWeight(actor, role(entity), weight)
    override fun setWeight(actor: Actor, idOrName: String, weight: Int) = setWeight(actor, roleOf(idOrName), weight)

    private fun setWeight(actor: Actor, find: () -> DatabaseRoleEntity?, weight: Int): Either<SetWeightError, Boolean> =
        gradeway.mutation(actor, SetWeightError.Cancelled, SetWeightError::Unexpected, {
            val role = find() ?: raise(SetWeightError.EntityNotFound)
            if (role.weight == weight) raise(SetWeightError.WeightAlreadySet)
            role
        }, { RoleWeightChangeEvent(actor, it, weight) }) { role ->
            emit(RoleWeightChangedEvent(actor, role.id.value, role.weight, weight))
            update(role) { it.weight = weight; it.updatedAt = gradeway.now() }
            true
        }

    override fun setDefault(actor: Actor, entity: RoleEntity?, isDefault: Boolean, exclusive: Boolean) =
        setDefault(actor, entity?.let(::role), isDefault, exclusive)

    override fun setDefault(actor: Actor, idOrName: String, isDefault: Boolean, exclusive: Boolean) =
        setDefault(actor, roleOf(idOrName), isDefault, exclusive)

    /**
     * No role ([find] null) clears every default. Fails with DefaultAlreadySet when no flag would
     * change.
     */
    private fun setDefault(actor: Actor, find: (() -> DatabaseRoleEntity?)?, isDefault: Boolean, exclusive: Boolean): Either<SetDefaultError, Unit> =
        gradeway.mutation(actor, SetDefaultError.Cancelled, SetDefaultError::Unexpected, {
            val role = find?.let { it() ?: raise(SetDefaultError.EntityNotFound) }
            if (role == null && isDefault) raise(SetDefaultError.EntityNotFound)
            val others = if (role == null || exclusive) DatabaseRoleEntity.find { RolesTable.isDefault eq true }.filter { it.id != role?.id } else emptyList()
            val changes = (others.associateWith { false } + listOfNotNull(role).associateWith { isDefault }).filter { (r, flag) -> r.isDefault != flag }
            if (changes.isEmpty()) raise(SetDefaultError.DefaultAlreadySet)
            role to changes
        }, { (role, _) -> RoleDefaultChangeEvent(actor, role, isDefault, exclusive) }) { (_, changes) ->
            auditDefaultChanges(actor, this, RolesTable.id inList changes.keys.map { it.id }) {
                // auditDefaultChanges refreshes the roles afterwards, so the change is flushed here.
                changes.forEach { (r, flag) -> r.isDefault = flag; r.updatedAt = gradeway.now(); r.flush() }
            }
        }

    override fun addParent(actor: Actor, entity: RoleEntity, parent: RoleEntity) = addParent(actor, role(entity), role(parent))
    override fun addParent(actor: Actor, idOrName: String, parentIdOrName: String) = addParent(actor, roleOf(idOrName), roleOf(parentIdOrName))

    private fun addParent(actor: Actor, find: () -> DatabaseRoleEntity?, findParent: () -> DatabaseRoleEntity?): Either<AddParentError, DatabaseRoleParentEntity> =
        gradeway.mutation(actor, AddParentError.Cancelled, AddParentError::Unexpected, {
            val role = find() ?: raise(AddParentError.EntityNotFound)
            val parent = findParent() ?: raise(AddParentError.ParentNotFound)
            if (link(role, parent) != null) raise(AddParentError.AlreadyParent)
            if (role.id == parent.id || role.id in ancestors(parent)) raise(AddParentError.CircularParent)
            role to parent
        }, { (role, parent) -> RoleParentAddEvent(actor, role, parent) }) { (role, parent) ->
            val link = DatabaseRoleParentEntity.new(CompositeID { it[RoleParentsTable.parentId] = parent.id; it[RoleParentsTable.childId] = role.id }) {}
            created(link)
            emit(RoleParentAddedEvent(actor, role.id.value, parent.id.value))
            link
        }

    override fun removeParent(actor: Actor, entity: RoleEntity, parent: RoleEntity) = removeParent(actor, role(entity), role(parent))
    override fun removeParent(actor: Actor, idOrName: String, parentIdOrName: String) = removeParent(actor, roleOf(idOrName), roleOf(parentIdOrName))

    private fun removeParent(actor: Actor, find: () -> DatabaseRoleEntity?, findParent: () -> DatabaseRoleEntity?): Either<RemoveParentError, Unit> =
        gradeway.mutation(actor, RemoveParentError.Cancelled, RemoveParentError::Unexpected, {
            val role = find() ?: raise(RemoveParentError.EntityNotFound)
            val parent = findParent() ?: raise(RemoveParentError.ParentNotFound)
            Triple(role, parent, link(role, parent) ?: raise(RemoveParentError.NotParent))
        }, { (role, parent) -> RoleParentRemoveEvent(actor, role, parent) }) { (role, parent, link) ->
            deleted(link)
            link.delete()
            emit(RoleParentRemovedEvent(actor, role.id.value, parent.id.value))
        }

    override fun findById(id: UUID): RoleEntity? = transaction(gradeway.database) { DatabaseRoleEntity.findById(id) }
    override fun findByIdOrName(value: String): RoleEntity? = transaction(gradeway.database) { findRole(value) }
    override fun findDefaults(): List<RoleEntity> = transaction(gradeway.database) { DatabaseRoleEntity.find { RolesTable.isDefault eq true }.toList() }

    override fun list(where: (() -> Op<Boolean>)?, orderBy: Set<Pair<Expression<*>, SortOrder>>, limit: Int): SizedIterable<RoleEntity> =
        gradeway.list(DatabaseRoleEntity, where, orderBy, limit)

    private fun link(role: DatabaseRoleEntity, parent: DatabaseRoleEntity): DatabaseRoleParentEntity? =
        DatabaseRoleParentEntity.find { (RoleParentsTable.childId eq role.id) and (RoleParentsTable.parentId eq parent.id) }.firstOrNull()

    /** Every role [role] inherits from, directly or further up. */
    private fun ancestors(role: DatabaseRoleEntity): Set<EntityID<UUID>> {
        val seen = mutableSetOf<EntityID<UUID>>()
        val queue = ArrayDeque(listOf(role))
        while (queue.isNotEmpty()) queue.removeFirst().parents.forEach { if (seen.add(it.parentId)) queue += it.parent }
        return seen
    }
}

/** The role whose id or name (ignoring case) is [idOrName]; call inside a transaction. */
internal fun findRole(idOrName: String): DatabaseRoleEntity? =
    idOrName.toUuidOrNull()?.let { DatabaseRoleEntity.findById(it) }
        ?: DatabaseRoleEntity.find { RolesTable.name.lowerCase() eq idOrName.lowercase() }.firstOrNull()

/**
 * One audited mutation in one transaction: [resolve] finds what the change needs or
 * raises (not found, already set, ...), [pre] builds the pre-event a listener may cancel, and
 * [change] changes, records it and emits the post-event. Anything thrown becomes [unexpected] and
 * rolls the transaction back; the audit entries and post-events go out only on success.
 */
internal fun <E, S, R> CommonGradeway<*>.mutation(
    actor: Actor,
    cancelled: E,
    unexpected: (Throwable) -> E,
    resolve: Raise<E>.() -> S,
    pre: (S) -> Event<Event.CancelledResult>,
    change: AuditRecorder.(S) -> R,
): Either<E, R> = audited(actor) { audit ->
    transact(this@mutation, unexpected) {
        val subject = resolve()
        fireCancellable(this@mutation, pre(subject), cancelled)
        audit.change(subject)
    }
}

/** Changes [entity] through [change] and records the update against the state before it. */
internal inline fun <T : Auditable> AuditRecorder.update(entity: T, change: (T) -> Unit) {
    val before = entity.snapshot()
    change(entity)
    updated(entity, before)
}

/** A page of [entities], read at once, so it can be used outside a transaction. */
internal fun <T : UUIDEntity> CommonGradeway<*>.list(
    entities: UUIDEntityClass<T>,
    where: (() -> Op<Boolean>)?,
    orderBy: Set<Pair<Expression<*>, SortOrder>>,
    limit: Int,
): SizedIterable<T> = transaction(database) {
    SizedCollection((where?.let { entities.find(it()) } ?: entities.all()).orderBy(*orderBy.toTypedArray()).limit(limit).toList())
}
