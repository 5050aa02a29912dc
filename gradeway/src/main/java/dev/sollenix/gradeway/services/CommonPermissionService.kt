/*
 * The database-backed PermissionService: the own permissions of players and roles (through the
 * SubjectPermissions shared with groups), permission nodes, templates with their links and one-off
 * applications, and the effective answer. Resolution for a player: own nodes, then own templates,
 * then the active roles by weight (highest first); for a role: own nodes, own templates, its groups
 * (nodes, then templates), then its parents by weight, cycles guarded. Each level is decided by
 * `decide` (most specific match wins, a deny beats an equal grant); a template permission always
 * grants. The per-player answer goes through the platform cache, which post-events invalidate.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.AuditRecorder
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.audit.audited
import dev.sollenix.gradeway.database.models.group.DatabaseGroupEntity
import dev.sollenix.gradeway.database.models.group.DatabaseGroupPermissionEntity
import dev.sollenix.gradeway.database.models.group.DatabaseGroupPermissionTemplateEntity
import dev.sollenix.gradeway.database.models.group.GroupPermissionTemplatesTable
import dev.sollenix.gradeway.database.models.group.GroupPermissionsTable
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionEntity
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.permission.DatabasePermissionTemplatePermissionEntity
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatePermissionsTable
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import dev.sollenix.gradeway.database.models.player.DatabasePlayerEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerPermissionEntity
import dev.sollenix.gradeway.database.models.player.DatabasePlayerPermissionTemplateEntity
import dev.sollenix.gradeway.database.models.player.PlayerPermissionTemplatesTable
import dev.sollenix.gradeway.database.models.player.PlayerPermissionsTable
import dev.sollenix.gradeway.database.models.role.DatabaseRoleEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRolePermissionEntity
import dev.sollenix.gradeway.database.models.role.DatabaseRolePermissionTemplateEntity
import dev.sollenix.gradeway.database.models.role.RolePermissionTemplatesTable
import dev.sollenix.gradeway.database.models.role.RolePermissionsTable
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity.AssignedTo
import dev.sollenix.gradeway.entity.permission.PermissionTemplatePermissionEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.player.PlayerRoleEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.fireCancellable
import dev.sollenix.gradeway.events.permission.PermissionNodeCreateEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeCreatedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeDeleteEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeDeletedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeTypeChangeEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeTypeChangedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeValueChangeEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeValueChangedEvent
import dev.sollenix.gradeway.events.template.TemplateAppliedEvent
import dev.sollenix.gradeway.events.template.TemplateApplyEvent
import dev.sollenix.gradeway.events.template.TemplateAssignedToChangeEvent
import dev.sollenix.gradeway.events.template.TemplateAssignedToChangedEvent
import dev.sollenix.gradeway.events.template.TemplateCreateEvent
import dev.sollenix.gradeway.events.template.TemplateCreatedEvent
import dev.sollenix.gradeway.events.template.TemplateDeleteEvent
import dev.sollenix.gradeway.events.template.TemplateDeletedEvent
import dev.sollenix.gradeway.events.template.TemplateLinkEvent
import dev.sollenix.gradeway.events.template.TemplateLinkedEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionAddEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionAddedEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionRemoveEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionRemovedEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionsClearEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionsClearedEvent
import dev.sollenix.gradeway.events.template.TemplateRenameEvent
import dev.sollenix.gradeway.events.template.TemplateRenamedEvent
import dev.sollenix.gradeway.events.template.TemplateRevokeEvent
import dev.sollenix.gradeway.events.template.TemplateRevokedEvent
import dev.sollenix.gradeway.events.template.TemplateUnlinkEvent
import dev.sollenix.gradeway.events.template.TemplateUnlinkedEvent
import dev.sollenix.gradeway.internal.PermissionGrantCollector
import dev.sollenix.gradeway.services.PermissionService.*
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.GrantSource
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.PermissionGrant
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.PermissionHolder
import dev.sollenix.gradeway.services.permission.PermissionInspectionService.PermissionHolders
import dev.sollenix.gradeway.spec.PermissionCreateSpec
import dev.sollenix.gradeway.spec.TemplateCreateSpec
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Expression
import org.jetbrains.exposed.v1.core.Op
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.lowerCase
import org.jetbrains.exposed.v1.dao.CompositeEntity
import org.jetbrains.exposed.v1.dao.CompositeEntityClass
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Keeps own permissions, permission nodes and templates for players, roles and groups, and answers
 * what a player or role ends up holding. Most public methods are overloads by UUID, by entity or
 * by id-or-name string, and the entity forms look the row up again by its id. Node and template
 * edits go through gradeway.mutation: a check block raises typed errors and returns what it found,
 * a cancellable pre-event is built from that value, and then an action records audit rows and
 * emits the post-event. Reads run inside read, so lazy relations walked during resolution can
 * load.
 */
public class CommonPermissionService(private val gradeway: CommonGradeway<*>) : PermissionService {
    /**
     * Each SubjectPermissions is bound to one holder kind's permission row entity and to its
     * holder and node columns. The player and role methods below use their own instance directly.
     * The template-subject methods choose among these three through own(subject).
     */
    private val players = SubjectPermissions(gradeway, DatabasePlayerPermissionEntity, PlayerPermissionsTable.playerId, PlayerPermissionsTable.permissionId)
    private val roles = SubjectPermissions(gradeway, DatabaseRolePermissionEntity, RolePermissionsTable.roleId, RolePermissionsTable.permissionId)
    private val groups = SubjectPermissions(gradeway, DatabaseGroupPermissionEntity, GroupPermissionsTable.groupId, GroupPermissionsTable.permissionId)

    /**
     * These are the template link tables for the three holder kinds, built the same way as the
     * SubjectPermissions above. links(subject) chooses among them for linkTemplate and
     * unlinkTemplate. The relations read by resolution (permissionTemplates) hold the rows these
     * write.
     */
    private val playerLinks = TemplateLinks(DatabasePlayerPermissionTemplateEntity, PlayerPermissionTemplatesTable.playerId, PlayerPermissionTemplatesTable.permissionTemplateId)
    private val roleLinks = TemplateLinks(DatabaseRolePermissionTemplateEntity, RolePermissionTemplatesTable.roleId, RolePermissionTemplatesTable.permissionTemplateId)
    private val groupLinks = TemplateLinks(DatabaseGroupPermissionTemplateEntity, GroupPermissionTemplatesTable.groupId, GroupPermissionTemplatesTable.permissionTemplateId)

    /** Highest weight first, ties by name. */
    private val byWeight = compareByDescending<RoleEntity> { it.weight }.thenBy { it.name.lowercase() }

    /**
     * Runs the block in an Exposed transaction on gradeway.database. The lookups and lazy
     * relations (roles, groups, parents, template permissions) that the resolution helpers walk
     * can only load inside such a transaction.
     */
    private fun <T> read(block: () -> T): T = transaction(gradeway.database) { block() }

    /**
     * These return a lookup function rather than an entity, so SubjectPermissions decides when the
     * lookup runs. The id forms use findById. The string forms use findPlayer and findRole, which
     * take either an id or a name.
     */
    private fun player(id: UUID): () -> Any? = { DatabasePlayerEntity.findById(id) }
    private fun player(idOrName: String): () -> Any? = { findPlayer(idOrName) }
    private fun role(id: UUID): () -> Any? = { DatabaseRoleEntity.findById(id) }
    private fun role(idOrName: String): () -> Any? = { findRole(idOrName) }

    // Player permissions.
    override fun setPlayerPermission(actor: Actor, id: UUID, permission: String, enabled: Boolean) = players.set(actor, player(id), mapOf(permission to enabled), true)
    /**
     * The entity is used only for its id, so the change applies to whatever row currently has that
     * id, not to the passed object's fields.
     */
    override fun setPlayerPermission(actor: Actor, entity: PlayerEntity, permission: String, enabled: Boolean) = setPlayerPermission(actor, entity.id.value, permission, enabled)
    override fun setPlayerPermission(actor: Actor, idOrName: String, permission: String, enabled: Boolean) = players.set(actor, player(idOrName), mapOf(permission to enabled), true)
    /**
     * Unlike the single form, the bulk form passes false as the last flag and maps any failure
     * through toBulk, so callers get the bulk error type for the same failure cases.
     */
    override fun setPlayerPermissions(actor: Actor, id: UUID, permissions: Map<String, Boolean>) = players.set(actor, player(id), permissions, false).mapLeft { it.toBulk() }
    override fun setPlayerPermissions(actor: Actor, entity: PlayerEntity, permissions: Map<String, Boolean>) = setPlayerPermissions(actor, entity.id.value, permissions)
    override fun setPlayerPermissions(actor: Actor, idOrName: String, permissions: Map<String, Boolean>) = players.set(actor, player(idOrName), permissions, false).mapLeft { it.toBulk() }
    /**
     * A single unset is sent as a one-element list through the same SubjectPermissions.unset path
     * as the bulk form. Only the bulk form maps its error through toBulk.
     */
    override fun unsetPlayerPermission(actor: Actor, id: UUID, permission: String) = players.unset(actor, player(id), listOf(permission))
    override fun unsetPlayerPermission(actor: Actor, entity: PlayerEntity, permission: String) = unsetPlayerPermission(actor, entity.id.value, permission)
    override fun unsetPlayerPermission(actor: Actor, idOrName: String, permission: String) = players.unset(actor, player(idOrName), listOf(permission))
    override fun unsetPlayerPermissions(actor: Actor, id: UUID, permissions: Collection<String>) = players.unset(actor, player(id), permissions).mapLeft { it.toBulk() }
    override fun unsetPlayerPermissions(actor: Actor, entity: PlayerEntity, permissions: Collection<String>) = unsetPlayerPermissions(actor, entity.id.value, permissions)
    override fun unsetPlayerPermissions(actor: Actor, idOrName: String, permissions: Collection<String>) = players.unset(actor, player(idOrName), permissions).mapLeft { it.toBulk() }
    /**
     * Removes every own permission row of the player through SubjectPermissions.clear. Template
     * links and role assignments are not touched.
     */
    override fun clearPlayerPermissions(actor: Actor, id: UUID) = players.clear(actor, player(id))
    override fun clearPlayerPermissions(actor: Actor, entity: PlayerEntity) = clearPlayerPermissions(actor, entity.id.value)
    override fun clearPlayerPermissions(actor: Actor, idOrName: String) = players.clear(actor, player(idOrName))
    /**
     * Checks only the player's own stored rows through SubjectPermissions.has. Templates and roles
     * are not considered; hasEffectivePlayerPermission covers those.
     */
    override fun hasPlayerPermission(id: UUID, permission: String) = players.has(player(id), permission)
    override fun hasPlayerPermission(entity: PlayerEntity, permission: String) = hasPlayerPermission(entity.id.value, permission)
    override fun hasPlayerPermission(idOrName: String, permission: String) = players.has(player(idOrName), permission)
    /**
     * Each entry is a separate check, and any stops at the first true. An empty collection gives
     * false here but true for the all form below.
     */
    override fun hasPlayerAnyPermissions(id: UUID, permissions: Collection<String>) = permissions.any { hasPlayerPermission(id, it) }
    override fun hasPlayerAnyPermissions(entity: PlayerEntity, permissions: Collection<String>) = permissions.any { hasPlayerPermission(entity, it) }
    override fun hasPlayerAnyPermissions(idOrName: String, permissions: Collection<String>) = permissions.any { hasPlayerPermission(idOrName, it) }
    /**
     * all stops at the first false. With an empty collection it returns true without any lookup.
     */
    override fun hasPlayerAllPermissions(id: UUID, permissions: Collection<String>) = permissions.all { hasPlayerPermission(id, it) }
    override fun hasPlayerAllPermissions(entity: PlayerEntity, permissions: Collection<String>) = permissions.all { hasPlayerPermission(entity, it) }
    override fun hasPlayerAllPermissions(idOrName: String, permissions: Collection<String>) = permissions.all { hasPlayerPermission(idOrName, it) }
    /**
     * Returns the player's own rows as SubjectPermissions.get reports them, not the resolved set.
     */
    override fun getPlayerPermissions(id: UUID) = players.get(player(id))
    override fun getPlayerPermissions(entity: PlayerEntity) = getPlayerPermissions(entity.id.value)
    override fun getPlayerPermissions(idOrName: String) = players.get(player(idOrName))

    /**
     * The candidates are every node the player could reach: enabled own nodes, nodes of linked
     * templates, and the nodes of active roles with their groups and parents. effective keeps only
     * those for which resolvePlayer still answers true. So a node granted by a role but denied by
     * the player's own node drops out, and a node reached through two roles appears once. An
     * unknown id gives an empty set.
     */
    override fun getEffectivePlayerPermissions(id: UUID): Set<PermissionEntity> = read {
        DatabasePlayerEntity.findById(id)?.let { player -> effective(playerNodes(player)) { resolvePlayer(player, it) } }.orEmpty()
    }
    override fun getEffectivePlayerPermissions(entity: PlayerEntity) = getEffectivePlayerPermissions(entity.id.value)
    /**
     * A name or id that matches no player gives an empty set. A match is routed through the UUID
     * form.
     */
    override fun getEffectivePlayerPermissions(idOrName: String) = gradeway.players.findByIdOrName(idOrName)?.let { getEffectivePlayerPermissions(it.id.value) }.orEmpty()

    /**
     * Called on every permission check of the server, so the answer is kept in the platform cache
     * until a post-event touching it invalidates it or one of the player's timed roles ends.
     */
    override fun hasEffectivePlayerPermission(id: UUID, permission: String): Boolean =
        gradeway.caches.effectivePermission(id, permission) {
            // The lambda yields the answer paired with the end of the first active timed role,
            // which the cache receives with it. An unknown id yields false with no end. An
            // undecided resolution (null) counts as false because of the == true.
            read { DatabasePlayerEntity.findById(id)?.let { (resolvePlayer(it, permission) == true) to firstRoleEnd(it) } ?: (false to null) }
        }
    override fun hasEffectivePlayerPermission(entity: PlayerEntity, permission: String) = hasEffectivePlayerPermission(entity.id.value, permission)
    /**
     * Resolves the string to a player first and then uses the UUID form, so the cache entry is
     * keyed by the player's id. An unknown player gives false without touching the cache.
     */
    override fun hasEffectivePlayerPermission(idOrName: String, permission: String) =
        gradeway.players.findByIdOrName(idOrName)?.let { hasEffectivePlayerPermission(it.id.value, permission) } == true

    // Role permissions.
    override fun setRolePermission(actor: Actor, id: UUID, permission: String, enabled: Boolean) = roles.set(actor, role(id), mapOf(permission to enabled), true)
    /**
     * As with players, the role entity serves only for its id, and the row is looked up again.
     */
    override fun setRolePermission(actor: Actor, entity: RoleEntity, permission: String, enabled: Boolean) = setRolePermission(actor, entity.id.value, permission, enabled)
    override fun setRolePermission(actor: Actor, idOrName: String, permission: String, enabled: Boolean) = roles.set(actor, role(idOrName), mapOf(permission to enabled), true)
    /**
     * The bulk role form mirrors the player one, with false as the flag and errors mapped through
     * toBulk.
     */
    override fun setRolePermissions(actor: Actor, id: UUID, permissions: Map<String, Boolean>) = roles.set(actor, role(id), permissions, false).mapLeft { it.toBulk() }
    override fun setRolePermissions(actor: Actor, entity: RoleEntity, permissions: Map<String, Boolean>) = setRolePermissions(actor, entity.id.value, permissions)
    override fun setRolePermissions(actor: Actor, idOrName: String, permissions: Map<String, Boolean>) = roles.set(actor, role(idOrName), permissions, false).mapLeft { it.toBulk() }
    override fun unsetRolePermission(actor: Actor, id: UUID, permission: String) = roles.unset(actor, role(id), listOf(permission))
    override fun unsetRolePermission(actor: Actor, entity: RoleEntity, permission: String) = unsetRolePermission(actor, entity.id.value, permission)
    override fun unsetRolePermission(actor: Actor, idOrName: String, permission: String) = roles.unset(actor, role(idOrName), listOf(permission))
    override fun unsetRolePermissions(actor: Actor, id: UUID, permissions: Collection<String>) = roles.unset(actor, role(id), permissions).mapLeft { it.toBulk() }
    override fun unsetRolePermissions(actor: Actor, entity: RoleEntity, permissions: Collection<String>) = unsetRolePermissions(actor, entity.id.value, permissions)
    override fun unsetRolePermissions(actor: Actor, idOrName: String, permissions: Collection<String>) = roles.unset(actor, role(idOrName), permissions).mapLeft { it.toBulk() }
    override fun clearRolePermissions(actor: Actor, id: UUID) = roles.clear(actor, role(id))
    override fun clearRolePermissions(actor: Actor, entity: RoleEntity) = clearRolePermissions(actor, entity.id.value)
    override fun clearRolePermissions(actor: Actor, idOrName: String) = roles.clear(actor, role(idOrName))
    /**
     * Own role rows only. Groups, templates and parents are only reached by
     * hasEffectiveRolePermission.
     */
    override fun hasRolePermission(id: UUID, permission: String) = roles.has(role(id), permission)
    override fun hasRolePermission(entity: RoleEntity, permission: String) = hasRolePermission(entity.id.value, permission)
    override fun hasRolePermission(idOrName: String, permission: String) = roles.has(role(idOrName), permission)
    override fun hasRoleAnyPermissions(id: UUID, permissions: Collection<String>) = permissions.any { hasRolePermission(id, it) }
    override fun hasRoleAnyPermissions(entity: RoleEntity, permissions: Collection<String>) = permissions.any { hasRolePermission(entity, it) }
    override fun hasRoleAnyPermissions(idOrName: String, permissions: Collection<String>) = permissions.any { hasRolePermission(idOrName, it) }
    override fun hasRoleAllPermissions(id: UUID, permissions: Collection<String>) = permissions.all { hasRolePermission(id, it) }
    override fun hasRoleAllPermissions(entity: RoleEntity, permissions: Collection<String>) = permissions.all { hasRolePermission(entity, it) }
    override fun hasRoleAllPermissions(idOrName: String, permissions: Collection<String>) = permissions.all { hasRolePermission(idOrName, it) }
    override fun getRolePermissions(id: UUID) = roles.get(role(id))
    override fun getRolePermissions(entity: RoleEntity) = getRolePermissions(entity.id.value)
    override fun getRolePermissions(idOrName: String) = roles.get(role(idOrName))

    /**
     * Same scheme as the player version: all reachable nodes of the role, its groups and its
     * parents are collected, then filtered by resolveRole. The empty chain starts the cycle guard
     * at this role.
     */
    override fun getEffectiveRolePermissions(id: UUID): Set<PermissionEntity> = read {
        DatabaseRoleEntity.findById(id)?.let { role -> effective(roleNodes(role, emptySet())) { resolveRole(role, it, emptySet()) } }.orEmpty()
    }
    override fun getEffectiveRolePermissions(entity: RoleEntity) = getEffectiveRolePermissions(entity.id.value)
    /**
     * An unknown id or name gives an empty set.
     */
    override fun getEffectiveRolePermissions(idOrName: String) = gradeway.roles.findByIdOrName(idOrName)?.let { getEffectiveRolePermissions(it.id.value) }.orEmpty()
    /**
     * Unlike the player check, this answer is not cached, so every call opens a transaction and
     * walks the role tree. An unknown role or an undecided permission gives false.
     */
    override fun hasEffectiveRolePermission(id: UUID, permission: String): Boolean =
        read { DatabaseRoleEntity.findById(id)?.let { resolveRole(it, permission, emptySet()) } == true }
    override fun hasEffectiveRolePermission(entity: RoleEntity, permission: String) = hasEffectiveRolePermission(entity.id.value, permission)
    /**
     * An unknown role gives false. A match is forwarded by id.
     */
    override fun hasEffectiveRolePermission(idOrName: String, permission: String) =
        gradeway.roles.findByIdOrName(idOrName)?.let { hasEffectiveRolePermission(it.id.value, permission) } == true

    // Resolution; every function below runs inside a transaction.

    /** Null when nothing on the player's way decides the permission. */
    private fun resolvePlayer(player: PlayerEntity, permission: String): Boolean? =
        level(player.permissions, player.permissionTemplates, permission)
            ?: activeRoles(player).firstNotNullOfOrNull { resolveRole(it, permission, emptySet()) }

    /** [chain] holds the roles on the way here, so a cycle A→B→A stops at the second A. */
    private fun resolveRole(role: RoleEntity, permission: String, chain: Set<UUID>): Boolean? {
        // The chain holds only the roles on the current path. A role reached through two different
        // parents is therefore resolved once per path, while a true cycle stops.
        if (role.id.value in chain) return null
        // Take a role Mod with no own or template match. The nodes of its groups G1 and G2 are
        // pooled into one level, so a deny in G1 and a grant in G2 are weighed together by decide
        // rather than in group order. Only if that level is still null are the parents tried,
        // heaviest first, with Mod added to the chain. The first parent that decides wins.
        return level(role.permissions, role.permissionTemplates, permission)
            ?: role.groups.map { it.group }.let { groups -> level(groups.flatMap { it.permissions }, groups.flatMap { it.permissionTemplates }, permission) }
            ?: role.parents.map { it.parent }.sortedWith(byWeight).firstNotNullOfOrNull { resolveRole(it, permission, chain + role.id.value) }
    }

    /** One holder: its own nodes decide; failing that, any matching template permission grants. */
    private fun level(own: Iterable<SharedPermissionEntity>, templates: Iterable<SharedPermissionTemplateEntity>, permission: String): Boolean? =
        decide(own.map { it.permission to it.isEnabled }, permission)
            ?: true.takeIf { templates.any { link -> link.permissionTemplate.permissions.any { it.permission.validatePermission(permission) } } }

    /**
     * now is read once, so every assignment is judged against the same instant even if the check
     * takes time.
     */
    private fun activeAssignments(player: PlayerEntity): List<PlayerRoleEntity> {
        val now = gradeway.now()
        return player.roles.filter { it.isActiveAt(now) }
    }

    /**
     * The roles are sorted heaviest first because resolvePlayer takes the first role that decides.
     * For example, if Admin (weight 100) denies and Mod (weight 50) grants, the player is denied.
     * Paused and expired assignments are left out by isActiveAt.
     */
    private fun activeRoles(player: PlayerEntity): List<RoleEntity> = activeAssignments(player).map { it.role }.sortedWith(byWeight)

    /** When the first of the player's active timed roles ends, and with it what was resolved before. */
    private fun firstRoleEnd(player: PlayerEntity): Instant? = activeAssignments(player).mapNotNull { it.untilAt }.minOrNull()

    /** The enabled own nodes and the template nodes of one holder, the candidates of its effective set. */
    private fun nodes(own: Iterable<SharedPermissionEntity>, templates: Iterable<SharedPermissionTemplateEntity>): List<PermissionEntity> =
        own.filter { it.isEnabled }.map { it.permission } + templates.flatMap { link -> link.permissionTemplate.permissions.map { it.permission } }

    /**
     * Only active roles add candidates, matching what resolvePlayer consults. Duplicates are left
     * for effective to remove by id.
     */
    private fun playerNodes(player: PlayerEntity): List<PermissionEntity> =
        nodes(player.permissions, player.permissionTemplates) + activeRoles(player).flatMap { roleNodes(it, emptySet()) }

    /**
     * Mirrors resolveRole's order of own level, groups and parents. The order only matters for
     * duplicates, which effective drops, since every candidate is checked again by resolveRole.
     */
    private fun roleNodes(role: RoleEntity, chain: Set<UUID>): List<PermissionEntity> {
        // Stops at a role already on the path, so a parent cycle cannot recurse forever.
        if (role.id.value in chain) return emptyList()
        return nodes(role.permissions, role.permissionTemplates) +
            role.groups.flatMap { nodes(it.group.permissions, it.group.permissionTemplates) } +
            role.parents.flatMap { roleNodes(it.parent, chain + role.id.value) }
    }

    /** The candidates that the holder's resolution still grants (a closer deny masks the others). */
    private fun effective(candidates: List<PermissionEntity>, resolve: (String) -> Boolean?): Set<PermissionEntity> =
        candidates.distinctBy { it.id.value }.filter { resolve(it.value) == true }.toSet()

    // Inspection.

    override fun explainPlayerPermission(player: PlayerEntity, permission: String): List<PermissionGrant> = read {
        // The passed entity is used only for its id, and a missing row gives an empty list.
        val entity = DatabasePlayerEntity.findById(player.id.value)
        // Grants are only explained when the full resolution answers true. A denied or undecided
        // permission yields an empty list even if some source matches.
        if (entity == null || resolvePlayer(entity, permission) != true) return@read emptyList()
        // The collector is fed in resolution order: own nodes, own templates, then active roles
        // heaviest first. Every path begins at the player source.
        val collector = PermissionGrantCollector(permission, gradeway)
        val path = listOf(GrantSource.Player(entity.id.value, entity.name))
        collector.collectOwn(path, entity)
        collector.collectTemplates(path, entity)
        // Each role starts with an empty chain, as in resolvePlayer.
        activeRoles(entity).forEach { collector.collectRole(path, it, emptySet()) }
        // What result returns is decided by PermissionGrantCollector.
        collector.result()
    }

    /**
     * Loads every role and every player and resolves each one fully, so the cost grows with the
     * size of both tables.
     */
    override fun findPermissionHolders(permission: String): PermissionHolders = read {
        // direct is true only when the holder's own rows alone grant the permission. Templates,
        // groups, parents and roles do not count toward it.
        fun direct(own: Iterable<SharedPermissionEntity>) = decide(own.map { it.permission to it.isEnabled }, permission) == true
        // Roles and players are filtered by the same resolution as the effective checks, then
        // sorted by the holder comparators.
        PermissionHolders(
            roles = DatabaseRoleEntity.all().filter { resolveRole(it, permission, emptySet()) == true }
                .map { PermissionHolder(it.id.value, it.name, direct(it.permissions)) }.sortedWith(RoleHolderNameComparator()),
            players = DatabasePlayerEntity.all().filter { resolvePlayer(it, permission) == true }
                .map { PermissionHolder(it.id.value, it.name, direct(it.permissions)) }.sortedWith(PlayerHolderNameComparator()),
        )
    }

    // Permission nodes.

    private fun node(idOrValue: String): DatabasePermissionEntity? =
        idOrValue.toUuidOrNull()?.let { DatabasePermissionEntity.findById(it) } ?: findNode(idOrValue)

    /**
     * The default type comes from PermissionEntity.Type.of(value). The builder may then change
     * both value and type, which is why every check below reads spec.value.
     */
    override fun createPermission(actor: Actor, value: String, builder: PermissionCreateSpec.() -> Unit): Either<CreatePermissionError, PermissionEntity> {
        val spec = PermissionCreateSpec(value, PermissionEntity.Type.of(value)).apply(builder)
        // The check block runs before the pre-event. An invalid token or a value already taken by
        // a node stops creation before any event fires.
        return gradeway.mutation(actor, CreatePermissionError.Cancelled, CreatePermissionError::Unexpected, {
            if (!isValidToken(spec.value)) raise(CreatePermissionError.InvalidPermission)
            if (findNode(spec.value) != null) raise(CreatePermissionError.AlreadyExists)
        }, { PermissionNodeCreateEvent(actor, spec) }) {
            // updatedAt is copied from createdAt, so a new node starts with equal timestamps from
            // a single now() call.
            DatabasePermissionEntity.new {
                this.value = spec.value
                type = spec.type
                createdAt = gradeway.now()
                updatedAt = createdAt
            }.also {
                // The audit row is recorded before the post-event, and both happen inside the
                // action after the pre-event was not cancelled.
                created(it)
                emit(PermissionNodeCreatedEvent(actor, it.id.value, it.value, it.type))
            }
        }
    }

    /**
     * This re-reads the node by the entity's id. The string form goes through node(), which tries
     * a UUID first and then the value.
     */
    override fun deletePermission(actor: Actor, entity: PermissionEntity) = deletePermission(actor) { DatabasePermissionEntity.findById(entity.id.value) }
    override fun deletePermission(actor: Actor, idOrValue: String) = deletePermission(actor) { node(idOrValue) }

    private fun deletePermission(actor: Actor, find: () -> DatabasePermissionEntity?): Either<DeletePermissionError, Unit> =
        gradeway.mutation(actor, DeletePermissionError.Cancelled, DeletePermissionError::Unexpected, {
            // The found node is what the pre-event and the action receive.
            find() ?: raise(DeletePermissionError.EntityNotFound)
        }, { PermissionNodeDeleteEvent(actor, it) }) { node ->
            emit(PermissionNodeDeletedEvent(actor, node.id.value, node.value))
            // The post-event was built above from node.id and node.value while the row still
            // existed. Then the audit records the deletion, and finally the row is removed.
            deleted(node)
            node.delete()
        }

    override fun setPermissionValue(actor: Actor, entity: PermissionEntity, value: String) = setPermissionValue(actor, value) { DatabasePermissionEntity.findById(entity.id.value) }
    override fun setPermissionValue(actor: Actor, idOrValue: String, value: String) = setPermissionValue(actor, value) { node(idOrValue) }

    /**
     * The checks run in a fixed order. Not found comes first, then an identical value, then an
     * invalid token, then a value held by a different node. So setting a node to its current value
     * reports ValueAlreadySet even if that value would not pass isValidToken.
     */
    private fun setPermissionValue(actor: Actor, value: String, find: () -> DatabasePermissionEntity?): Either<SetPermissionValueError, Unit> =
        gradeway.mutation(actor, SetPermissionValueError.Cancelled, SetPermissionValueError::Unexpected, {
            val node = find() ?: raise(SetPermissionValueError.EntityNotFound)
            if (node.value == value) raise(SetPermissionValueError.ValueAlreadySet)
            if (!isValidToken(value)) raise(SetPermissionValueError.InvalidPermission)
            // The node itself is excluded, so a lookup that returns the same node is not treated
            // as a clash.
            if (findNode(value)?.let { it.id != node.id } == true) raise(SetPermissionValueError.AlreadyExists)
            node
        }, { PermissionNodeValueChangeEvent(actor, it, value) }) { node ->
            emit(PermissionNodeValueChangedEvent(actor, node.id.value, node.value, value))
            // The post-event was emitted first, while node.value still held the old value, so it
            // carries both old and new. The update then writes the value and refreshes updatedAt.
            update(node) { it.value = value; it.updatedAt = gradeway.now() }
        }

    override fun setPermissionType(actor: Actor, entity: PermissionEntity, type: PermissionEntity.Type) = setPermissionType(actor, type) { DatabasePermissionEntity.findById(entity.id.value) }
    override fun setPermissionType(actor: Actor, idOrValue: String, type: PermissionEntity.Type) = setPermissionType(actor, type) { node(idOrValue) }

    /**
     * The same pattern with fewer checks. Any type differing from the current one is accepted.
     */
    private fun setPermissionType(actor: Actor, type: PermissionEntity.Type, find: () -> DatabasePermissionEntity?): Either<SetPermissionTypeError, Unit> =
        gradeway.mutation(actor, SetPermissionTypeError.Cancelled, SetPermissionTypeError::Unexpected, {
            val node = find() ?: raise(SetPermissionTypeError.EntityNotFound)
            if (node.type == type) raise(SetPermissionTypeError.TypeAlreadySet)
            node
        }, { PermissionNodeTypeChangeEvent(actor, it, type) }) { node ->
            emit(PermissionNodeTypeChangedEvent(actor, node.id.value, node.type, type))
            // The emit above read node.type before this update overwrote it, so the post-event
            // holds the old and the new type.
            update(node) { it.type = type; it.updatedAt = gradeway.now() }
        }

    /**
     * Returns null for an unknown id. The result comes from inside a finished transaction.
     */
    override fun findPermissionById(id: UUID): PermissionEntity? = read { DatabasePermissionEntity.findById(id) }
    /**
     * A string that parses as a UUID but matches no id is then looked up as a node value by
     * node().
     */
    override fun findPermissionByIdOrValue(value: String): PermissionEntity? = read { node(value) }
    /**
     * Filtering, ordering and the limit are applied by gradeway.list on the node table.
     */
    override fun listPermissions(where: (() -> Op<Boolean>)?, orderBy: Set<Pair<Expression<*>, SortOrder>>, limit: Int): SizedIterable<PermissionEntity> =
        gradeway.list(DatabasePermissionEntity, where, orderBy, limit)

    // Templates.

    private fun template(idOrName: String): DatabasePermissionTemplateEntity? =
        idOrName.toUuidOrNull()?.let { DatabasePermissionTemplateEntity.findById(it) }
            ?: DatabasePermissionTemplateEntity.find { PermissionTemplatesTable.name.lowerCase() eq idOrName.lowercase() }.firstOrNull()

    /**
     * Both factories defer the lookup, so it runs inside the mutation's check block rather than
     * when the overload is called.
     */
    private fun template(entity: PermissionTemplateEntity): () -> DatabasePermissionTemplateEntity? = { DatabasePermissionTemplateEntity.findById(entity.id.value) }
    /**
     * Name matching in template() lowercases both sides, so "VIP" finds a template named "vip".
     */
    private fun templateOf(idOrName: String): () -> DatabasePermissionTemplateEntity? = { template(idOrName) }

    /**
     * The spec starts from the given name, and the builder can change the name and assignedTo
     * before the checks read them.
     */
    override fun createTemplate(actor: Actor, name: String, builder: TemplateCreateSpec.() -> Unit): Either<CreateTemplateError, PermissionTemplateEntity> {
        val spec = TemplateCreateSpec(name).apply(builder)
        return gradeway.mutation(actor, CreateTemplateError.Cancelled, CreateTemplateError::Unexpected, {
            // An invalid token and a name already taken both raise InvalidName. The name check is
            // case-insensitive because template() compares lowercased names.
            if (!isValidToken(spec.name) || template(spec.name) != null) raise(CreateTemplateError.InvalidName)
        }, { TemplateCreateEvent(actor, spec) }) {
            // assignedTo comes from the spec, and the timestamps share one now() value as for
            // nodes.
            DatabasePermissionTemplateEntity.new {
                this.name = spec.name
                assignedTo = spec.assignedTo
                createdAt = gradeway.now()
                updatedAt = createdAt
            }.also {
                created(it)
                emit(TemplateCreatedEvent(actor, it.id.value, it.name, it.assignedTo))
            }
        }
    }

    /**
     * Deletes the template row after recording it in the audit. The post-event is built first,
     * from the still existing id and name.
     */
    override fun deleteTemplate(actor: Actor, entity: PermissionTemplateEntity) = deleteTemplate(actor, template(entity))
    override fun deleteTemplate(actor: Actor, idOrName: String) = deleteTemplate(actor, templateOf(idOrName))

    private fun deleteTemplate(actor: Actor, find: () -> DatabasePermissionTemplateEntity?): Either<DeleteTemplateError, Unit> =
        gradeway.mutation(actor, DeleteTemplateError.Cancelled, DeleteTemplateError::Unexpected, {
            // A missing template raises EntityNotFound before any pre-event is fired.
            find() ?: raise(DeleteTemplateError.EntityNotFound)
        }, { TemplateDeleteEvent(actor, it) }) { template ->
            emit(TemplateDeletedEvent(actor, template.id.value, template.name))
            // Template permission rows and links are not deleted here by the shown code. What
            // happens to them depends on the database schema.
            deleted(template)
            template.delete()
        }

    override fun setTemplateName(actor: Actor, entity: PermissionTemplateEntity, name: String) = setTemplateName(actor, template(entity), name)
    override fun setTemplateName(actor: Actor, idOrName: String, name: String) = setTemplateName(actor, templateOf(idOrName), name)

    /**
     * Returns true on success. Every failure is a typed Left.
     */
    private fun setTemplateName(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, name: String): Either<SetNameTemplateError, Boolean> =
        gradeway.mutation(actor, SetNameTemplateError.Cancelled, SetNameTemplateError::Unexpected, {
            val template = find() ?: raise(SetNameTemplateError.EntityNotFound)
            // The comparison is exact, so a case-only change such as "vip" to "VIP" passes this
            // check.
            if (template.name == name) raise(SetNameTemplateError.NameAlreadySet)
            // In that case-only rename, template("VIP") finds the same template, its id is equal,
            // and no error is raised. Any other template holding the name, in any case, gives
            // InvalidName.
            if (!isValidToken(name) || template(name)?.let { it.id != template.id } == true) raise(SetNameTemplateError.InvalidName)
            template
        }, { TemplateRenameEvent(actor, it, name) }) { template ->
            emit(TemplateRenamedEvent(actor, template.id.value, template.name, name))
            // emit ran first with template.name still holding the old name.
            update(template) { it.name = name; it.updatedAt = gradeway.now() }
            true
        }

    override fun setTemplateAssignedTo(actor: Actor, entity: PermissionTemplateEntity, assignedTo: AssignedTo) = setTemplateAssignedTo(actor, template(entity), assignedTo)
    override fun setTemplateAssignedTo(actor: Actor, idOrName: String, assignedTo: AssignedTo) = setTemplateAssignedTo(actor, templateOf(idOrName), assignedTo)

    /**
     * Changing assignedTo only updates the template row. Existing links and applied permissions
     * stay, because assignable is checked only when linking or applying.
     */
    private fun setTemplateAssignedTo(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, assignedTo: AssignedTo): Either<SetAssignedToTemplateError, Boolean> =
        gradeway.mutation(actor, SetAssignedToTemplateError.Cancelled, SetAssignedToTemplateError::Unexpected, {
            val template = find() ?: raise(SetAssignedToTemplateError.EntityNotFound)
            // Setting the current value again is reported as AssignedToAlreadySet rather than
            // succeeding silently.
            if (template.assignedTo == assignedTo) raise(SetAssignedToTemplateError.AssignedToAlreadySet)
            template
        }, { TemplateAssignedToChangeEvent(actor, it, assignedTo) }) { template ->
            emit(TemplateAssignedToChangedEvent(actor, template.id.value, template.assignedTo, assignedTo))
            // The post-event above read the old assignedTo before this update.
            update(template) { it.assignedTo = assignedTo; it.updatedAt = gradeway.now() }
            true
        }

    /**
     * Finds the link row joining this template and this node by both columns, or null if the node
     * is not in the template.
     */
    private fun templatePermission(template: DatabasePermissionTemplateEntity, node: PermissionEntity) =
        DatabasePermissionTemplatePermissionEntity.find {
            (PermissionTemplatePermissionsTable.templateId eq template.id) and (PermissionTemplatePermissionsTable.permissionId eq node.id)
        }.firstOrNull()

    override fun addTemplatePermission(actor: Actor, entity: PermissionTemplateEntity, permission: String) = addTemplatePermission(actor, template(entity), permission)
    override fun addTemplatePermission(actor: Actor, idOrName: String, permission: String) = addTemplatePermission(actor, templateOf(idOrName), permission)

    /**
     * Unlike the other edits, this builds its own audited and transact steps. The node may have to
     * be created, and its creation and the link must share one transaction with the pre-event in
     * between.
     */
    private fun addTemplatePermission(
        actor: Actor,
        find: () -> DatabasePermissionTemplateEntity?,
        permission: String,
    ): Either<AddTemplatePermissionError, PermissionTemplatePermissionEntity> = gradeway.audited(actor) { audit ->
        if (!isValidToken(permission)) raise(AddTemplatePermissionError.InvalidPermission)
        // The token is validated before the transaction opens, so an invalid permission never
        // reaches the database.
        val (link, event) = transact(gradeway, AddTemplatePermissionError::Unexpected) {
            val template = find() ?: raise(AddTemplatePermissionError.EntityNotFound)
            // An unknown node makes findNode return null, so the check passes and the node is
            // created below. Only a node already in this template raises.
            if (findNode(permission)?.let { templatePermission(template, it) } != null) raise(AddTemplatePermissionError.PermissionAlreadyAdded)
            // The pre-event carries the node, so an unknown node is created first; a cancel rolls it back.
            val node = gradeway.nodeOf(actor, audit, permission)
            // A cancelled pre-event raises Cancelled inside the transaction, which also undoes the
            // node created just above.
            fireCancellable(gradeway, TemplatePermissionAddEvent(actor, template, node), AddTemplatePermissionError.Cancelled)
            // The link row's identity is the pair of template and node ids, so a template can hold
            // a node only once.
            val id = CompositeID { it[PermissionTemplatePermissionsTable.templateId] = template.id; it[PermissionTemplatePermissionsTable.permissionId] = node.id }
            val link = DatabasePermissionTemplatePermissionEntity.new(id) {}
            // The link's audit row is recorded inside the transaction. The post-event is only
            // prepared here and returned alongside the link.
            audit.created(link)
            link to TemplatePermissionAddedEvent(actor, template.id.value, node.id.value, node.value)
        }
        // The post-event is emitted only after transact has returned the pair, so a raise inside
        // it leaves no post-event behind.
        audit.emit(event)
        link
    }

    override fun removeTemplatePermission(actor: Actor, entity: PermissionTemplateEntity, permission: String) = removeTemplatePermission(actor, template(entity), permission)
    override fun removeTemplatePermission(actor: Actor, idOrName: String, permission: String) = removeTemplatePermission(actor, templateOf(idOrName), permission)

    /**
     * An unknown node and a node that is not in the template both give PermissionNotAdded. The
     * node row itself is never deleted here.
     */
    private fun removeTemplatePermission(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, permission: String): Either<RemoveTemplatePermissionError, Unit> =
        gradeway.mutation(actor, RemoveTemplatePermissionError.Cancelled, RemoveTemplatePermissionError::Unexpected, {
            // The check yields a Triple. The pre-event destructures only the template and the
            // node, while the action also uses the link row.
            val template = find() ?: raise(RemoveTemplatePermissionError.EntityNotFound)
            val node = findNode(permission) ?: raise(RemoveTemplatePermissionError.PermissionNotAdded)
            Triple(template, node, templatePermission(template, node) ?: raise(RemoveTemplatePermissionError.PermissionNotAdded))
        }, { (template, node) -> TemplatePermissionRemoveEvent(actor, template, node) }) { (template, node, link) ->
            deleted(link)
            // The link is deleted before the post-event is emitted. This is safe because the event
            // is built from template and node values, not from the link.
            link.delete()
            emit(TemplatePermissionRemovedEvent(actor, template.id.value, node.id.value, node.value))
        }

    override fun clearTemplatePermissions(actor: Actor, entity: PermissionTemplateEntity) = clearTemplatePermissions(actor, template(entity))
    override fun clearTemplatePermissions(actor: Actor, idOrName: String) = clearTemplatePermissions(actor, templateOf(idOrName))

    /**
     * Only the template's link rows are removed. The nodes themselves remain. An empty template
     * still succeeds and fires both events.
     */
    private fun clearTemplatePermissions(actor: Actor, find: () -> DatabasePermissionTemplateEntity?): Either<ClearTemplatePermissionsError, Unit> =
        gradeway.mutation(actor, ClearTemplatePermissionsError.Cancelled, ClearTemplatePermissionsError::Unexpected, {
            find() ?: raise(ClearTemplatePermissionsError.EntityNotFound)
        }, { TemplatePermissionsClearEvent(actor, it) }) { template ->
            template.permissions.toList().forEach { deleted(it); it.delete() }
            // The post-event fires only after every row has been deleted and audited.
            emit(TemplatePermissionsClearedEvent(actor, template.id.value))
        }

    // Template subjects: links (live grants) and applications (one-off copies).

    private fun subjectExists(subject: EventSubject): Boolean = when (subject) {
        is EventSubject.Player -> DatabasePlayerEntity.findById(subject.id)
        is EventSubject.Role -> DatabaseRoleEntity.findById(subject.id)
        is EventSubject.Group -> DatabaseGroupEntity.findById(subject.id)
    } != null

    /**
     * This picks the SubjectPermissions for the subject's kind. applyTemplate writes through it
     * and revokeTemplate reads and deletes through it.
     */
    private fun own(subject: EventSubject): SubjectPermissions<*> = when (subject) {
        is EventSubject.Player -> players
        is EventSubject.Role -> roles
        is EventSubject.Group -> groups
    }

    /**
     * This picks the TemplateLinks for the subject's kind. It is used for the existence checks and
     * for link and unlink.
     */
    private fun links(subject: EventSubject): TemplateLinks<*> = when (subject) {
        is EventSubject.Player -> playerLinks
        is EventSubject.Role -> roleLinks
        is EventSubject.Group -> groupLinks
    }

    /** ALL matches every subject kind; the other values only their own kind. */
    private fun assignable(template: PermissionTemplateEntity, subject: EventSubject): Boolean =
        template.assignedTo == AssignedTo.ALL || template.assignedTo == when (subject) {
            is EventSubject.Player -> AssignedTo.PLAYER
            is EventSubject.Role -> AssignedTo.ROLE
            is EventSubject.Group -> AssignedTo.GROUP
        }

    /**
     * Linking gives a live grant: resolution reads the template's current permissions through the
     * link, so later edits to the template reach the subject.
     */
    override fun linkTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject) = linkTemplate(actor, template(entity), subject)
    override fun linkTemplate(actor: Actor, idOrName: String, subject: EventSubject) = linkTemplate(actor, templateOf(idOrName), subject)

    /**
     * The checks run in order: the template, then the subject, then assignability (a PLAYER
     * template raises NotAssignable for a Role subject), then an existing link.
     */
    private fun linkTemplate(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, subject: EventSubject): Either<LinkTemplateError, Unit> =
        gradeway.mutation(actor, LinkTemplateError.Cancelled, LinkTemplateError::Unexpected, {
            val template = find() ?: raise(LinkTemplateError.EntityNotFound)
            if (!subjectExists(subject)) raise(LinkTemplateError.SubjectNotFound)
            if (!assignable(template, subject)) raise(LinkTemplateError.NotAssignable)
            if (links(subject).has(subject.id, template.id)) raise(LinkTemplateError.AlreadyLinked)
            template
        }, { TemplateLinkEvent(actor, it, subject) }) { template ->
            links(subject).link(this, subject.id, template.id)
            emit(TemplateLinkedEvent(actor, template.id.value, subject))
        }

    override fun unlinkTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject) = unlinkTemplate(actor, template(entity), subject)
    override fun unlinkTemplate(actor: Actor, idOrName: String, subject: EventSubject) = unlinkTemplate(actor, templateOf(idOrName), subject)

    /**
     * Assignability is not checked here, so a link can be removed even after the template's
     * assignedTo has changed.
     */
    private fun unlinkTemplate(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, subject: EventSubject): Either<UnlinkTemplateError, Unit> =
        gradeway.mutation(actor, UnlinkTemplateError.Cancelled, UnlinkTemplateError::Unexpected, {
            val template = find() ?: raise(UnlinkTemplateError.EntityNotFound)
            if (!subjectExists(subject)) raise(UnlinkTemplateError.SubjectNotFound)
            // A missing link raises NotLinked, so TemplateLinks.unlink below always finds the row.
            if (!links(subject).has(subject.id, template.id)) raise(UnlinkTemplateError.NotLinked)
            template
        }, { TemplateUnlinkEvent(actor, it, subject) }) { template ->
            links(subject).unlink(this, subject.id, template.id)
            emit(TemplateUnlinkedEvent(actor, template.id.value, subject))
        }

    override fun applyTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject) = applyTemplate(actor, template(entity), subject)
    override fun applyTemplate(actor: Actor, idOrName: String, subject: EventSubject) = applyTemplate(actor, templateOf(idOrName), subject)

    /**
     * Applying copies each template node into the subject's own permissions as enabled. Later
     * changes to the template do not reach the subject. An empty template still succeeds and emits
     * both events.
     */
    private fun applyTemplate(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, subject: EventSubject): Either<ApplyTemplateError, Unit> =
        gradeway.mutation(actor, ApplyTemplateError.Cancelled, ApplyTemplateError::Unexpected, {
            val template = find() ?: raise(ApplyTemplateError.EntityNotFound)
            if (!subjectExists(subject)) raise(ApplyTemplateError.SubjectNotFound)
            if (!assignable(template, subject)) raise(ApplyTemplateError.NotAssignable)
            template
        }, { TemplateApplyEvent(actor, it, subject) }) { template ->
            template.permissions.forEach { own(subject).put(this, subject.id, it.permission, true) }
            emit(TemplateAppliedEvent(actor, template.id.value, subject))
        }

    override fun revokeTemplate(actor: Actor, entity: PermissionTemplateEntity, subject: EventSubject) = revokeTemplate(actor, template(entity), subject)
    override fun revokeTemplate(actor: Actor, idOrName: String, subject: EventSubject) = revokeTemplate(actor, templateOf(idOrName), subject)

    /**
     * held is every template node for which the subject has an own row, whether that row came from
     * applyTemplate or was set separately, and whether it is enabled or not.
     */
    private fun revokeTemplate(actor: Actor, find: () -> DatabasePermissionTemplateEntity?, subject: EventSubject): Either<RevokeTemplateError, Unit> =
        gradeway.mutation(actor, RevokeTemplateError.Cancelled, RevokeTemplateError::Unexpected, {
            val template = find() ?: raise(RevokeTemplateError.EntityNotFound)
            if (!subjectExists(subject)) raise(RevokeTemplateError.SubjectNotFound)
            val held = template.permissions.map { it.permission }.filter { own(subject).row(subject.id, it) != null }
            // NotApplied is raised only when the subject holds none of the template's nodes.
            // Holding any of them makes the revoke proceed.
            if (held.isEmpty()) raise(RevokeTemplateError.NotApplied)
            template to held
        }, { (template) -> TemplateRevokeEvent(actor, template, subject) }) { (template, held) ->
            held.forEach { own(subject).revoke(this, subject.id, it) }
            emit(TemplateRevokedEvent(actor, template.id.value, subject))
        }

    /**
     * As with nodes, these return null when nothing matches, and the string form accepts a UUID or
     * a case-insensitive name.
     */
    override fun findTemplateById(id: UUID): PermissionTemplateEntity? = read { DatabasePermissionTemplateEntity.findById(id) }
    override fun findTemplateByIdOrName(value: String): PermissionTemplateEntity? = read { template(value) }
    /**
     * Delegates filtering, ordering and the limit to gradeway.list over the template table.
     */
    override fun listTemplates(where: (() -> Op<Boolean>)?, orderBy: Set<Pair<Expression<*>, SortOrder>>, limit: Int): SizedIterable<PermissionTemplateEntity> =
        gradeway.list(DatabasePermissionTemplateEntity, where, orderBy, limit)
}

/**
 * The template link rows of one holder kind, keyed by [subjectColumn] and [templateColumn]; call
 * inside a transaction.
 */
private class TemplateLinks<TLink>(
    private val rows: CompositeEntityClass<TLink>,
    private val subjectColumn: Column<EntityID<UUID>>,
    private val templateColumn: Column<EntityID<UUID>>,
) where TLink : CompositeEntity, TLink : Auditable {
    /**
     * Matches on both columns, so at most the one row for this subject and template is expected.
     */
    private fun find(subjectId: UUID, templateId: EntityID<UUID>): TLink? =
        rows.find { (subjectColumn eq subjectId) and (templateColumn eq templateId) }.firstOrNull()

    /**
     * linkTemplate and unlinkTemplate call this before writing, and raise AlreadyLinked or
     * NotLinked from it.
     */
    fun has(subjectId: UUID, templateId: EntityID<UUID>): Boolean = find(subjectId, templateId) != null

    /**
     * The new row's composite id is the subject and template pair. Its creation is recorded on the
     * given audit recorder.
     */
    fun link(audit: AuditRecorder, subjectId: UUID, templateId: EntityID<UUID>) {
        audit.created(rows.new(CompositeID { it[subjectColumn] = subjectId; it[templateColumn] = templateId }) {})
    }

    /**
     * This does nothing when no row exists. The shown callers check has first, so the row is
     * normally present.
     */
    fun unlink(audit: AuditRecorder, subjectId: UUID, templateId: EntityID<UUID>) {
        find(subjectId, templateId)?.let { audit.deleted(it); it.delete() }
    }
}

/** A player role grants while it is not paused and not past its end. */
internal fun PlayerRoleEntity.isActiveAt(now: Instant): Boolean = pausedAt == null && (untilAt?.isAfter(now) ?: true)

/**
 * Any string that UUID.fromString rejects, such as "abc", gives null through runCatching. node()
 * and template() then fall back to a value or name lookup.
 */
internal fun String.toUuidOrNull(): UUID? = runCatching { UUID.fromString(this) }.getOrNull()
