/*
 * Builds one kotlinx.serialization module that maps every concrete PostEvent subtype to its
 * generated serializer under a single polymorphic base. A Json using this module encodes a value
 * whose declared type is PostEvent by finding the value's runtime class in this table. It writes
 * that serializer's serial name as the class discriminator and then the event's own fields.
 * Decoding runs the other way: the discriminator selects the serializer. The table is built once,
 * when the top-level property is first initialized, and is read-only after that.
 */
package dev.sollenix.gradeway.event

import dev.sollenix.gradeway.events.attribute.AttributeAddedEvent
import dev.sollenix.gradeway.events.attribute.AttributeRemovedEvent
import dev.sollenix.gradeway.events.attribute.AttributeUpdatedEvent
import dev.sollenix.gradeway.events.attribute.AttributesClearedEvent
import dev.sollenix.gradeway.events.group.GroupCreatedEvent
import dev.sollenix.gradeway.events.group.GroupDefaultWeightChangedEvent
import dev.sollenix.gradeway.events.group.GroupDeletedEvent
import dev.sollenix.gradeway.events.group.GroupRenamedEvent
import dev.sollenix.gradeway.events.group.GroupRoleAddedEvent
import dev.sollenix.gradeway.events.group.GroupRoleRemovedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeCreatedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeDeletedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeTypeChangedEvent
import dev.sollenix.gradeway.events.permission.PermissionNodeValueChangedEvent
import dev.sollenix.gradeway.events.permission.PermissionsAssignedEvent
import dev.sollenix.gradeway.events.permission.PermissionsClearedEvent
import dev.sollenix.gradeway.events.permission.PermissionsUnassignedEvent
import dev.sollenix.gradeway.events.player.PlayerCreatedEvent
import dev.sollenix.gradeway.events.player.PlayerDeletedEvent
import dev.sollenix.gradeway.events.player.PlayerPrimaryRoleChangedEvent
import dev.sollenix.gradeway.events.player.PlayerRenamedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleAddedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiredEvent
import dev.sollenix.gradeway.events.player.PlayerRoleExpiryChangedEvent
import dev.sollenix.gradeway.events.player.PlayerRolePausedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleRemovedEvent
import dev.sollenix.gradeway.events.player.PlayerRoleResumedEvent
import dev.sollenix.gradeway.events.player.PlayerWeightChangedEvent
import dev.sollenix.gradeway.events.role.RoleCreatedEvent
import dev.sollenix.gradeway.events.role.RoleDefaultChangedEvent
import dev.sollenix.gradeway.events.role.RoleDeletedEvent
import dev.sollenix.gradeway.events.role.RoleParentAddedEvent
import dev.sollenix.gradeway.events.role.RoleParentRemovedEvent
import dev.sollenix.gradeway.events.role.RoleRenamedEvent
import dev.sollenix.gradeway.events.role.RoleWeightChangedEvent
import dev.sollenix.gradeway.events.template.TemplateAppliedEvent
import dev.sollenix.gradeway.events.template.TemplateAssignedToChangedEvent
import dev.sollenix.gradeway.events.template.TemplateCreatedEvent
import dev.sollenix.gradeway.events.template.TemplateDeletedEvent
import dev.sollenix.gradeway.events.template.TemplateLinkedEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionAddedEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionRemovedEvent
import dev.sollenix.gradeway.events.template.TemplatePermissionsClearedEvent
import dev.sollenix.gradeway.events.template.TemplateRenamedEvent
import dev.sollenix.gradeway.events.template.TemplateRevokedEvent
import dev.sollenix.gradeway.events.template.TemplateUnlinkedEvent
import dev.sollenix.gradeway.events.track.PlayerDemotedEvent
import dev.sollenix.gradeway.events.track.PlayerPromotedEvent
import dev.sollenix.gradeway.events.track.TrackCreatedEvent
import dev.sollenix.gradeway.events.track.TrackDeletedEvent
import dev.sollenix.gradeway.events.track.TrackSlugChangedEvent
import dev.sollenix.gradeway.events.track.TrackStageAddedEvent
import dev.sollenix.gradeway.events.track.TrackStageMovedEvent
import dev.sollenix.gradeway.events.track.TrackStageRemovedEvent

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * Polymorphic serialization module for every [PostEvent] subclass, so a post-mutation event can be
 * encoded without writing a per-type `when` branch.
 *
 * Register it with a `Json` via `Json { serializersModule = postEventSerializersModule }`.
 * When you add a new `*Event` to `PostEvent`, add its `subclass(...)` line here, or it will not be
 * encoded polymorphically.
 */
public val postEventSerializersModule: SerializersModule = SerializersModule {
    // Only values serialized through PostEvent as the declared base use these entries. An event
    // encoded with its own concrete serializer needs no entry here and gets no discriminator.
    polymorphic(PostEvent::class) {
        // Role lifecycle
        subclass(RoleCreatedEvent::class, RoleCreatedEvent.serializer())
        // Each call takes the class and a serializer typed for that same class. Because subclass
        // is generic in the subtype, pairing a class with another event's serializer fails to
        // compile instead of failing at runtime.
        subclass(RoleDeletedEvent::class, RoleDeletedEvent.serializer())
        // Role mutation
        subclass(RoleRenamedEvent::class, RoleRenamedEvent.serializer())
        // Order inside this block has no effect on lookup. The grouping comments exist only for
        // readers, so new entries can go in any section.
        subclass(RoleWeightChangedEvent::class, RoleWeightChangedEvent.serializer())
        subclass(RoleDefaultChangedEvent::class, RoleDefaultChangedEvent.serializer())
        // Role parents
        subclass(RoleParentAddedEvent::class, RoleParentAddedEvent.serializer())
        // Registering the same class twice under PostEvent throws an IllegalArgumentException
        // while the module is being built. That makes the first access to
        // postEventSerializersModule fail, not just the encoding of that one event.
        subclass(RoleParentRemovedEvent::class, RoleParentRemovedEvent.serializer())
        // Group lifecycle
        subclass(GroupCreatedEvent::class, GroupCreatedEvent.serializer())
        subclass(GroupDeletedEvent::class, GroupDeletedEvent.serializer())
        // Group mutation
        subclass(GroupRenamedEvent::class, GroupRenamedEvent.serializer())
        // Two different classes whose serializers report the same serial name also conflict when
        // the module is built. Decoding chooses the serializer by that name alone, so the name
        // must map to one class.
        subclass(GroupDefaultWeightChangedEvent::class, GroupDefaultWeightChangedEvent.serializer())
        // Group membership
        subclass(GroupRoleAddedEvent::class, GroupRoleAddedEvent.serializer())
        subclass(GroupRoleRemovedEvent::class, GroupRoleRemovedEvent.serializer())
        // Player lifecycle
        subclass(PlayerCreatedEvent::class, PlayerCreatedEvent.serializer())
        // A subtype that is left out of this list still compiles. Encoding it as a PostEvent then
        // throws a SerializationException at runtime saying that the class is not registered for
        // polymorphic serialization.
        subclass(PlayerDeletedEvent::class, PlayerDeletedEvent.serializer())
        // Player metadata
        subclass(PlayerRenamedEvent::class, PlayerRenamedEvent.serializer())
        subclass(PlayerWeightChangedEvent::class, PlayerWeightChangedEvent.serializer())
        // Player roles
        subclass(PlayerRoleAddedEvent::class, PlayerRoleAddedEvent.serializer())
        // Worked example: a PlayerRoleRemovedEvent held in a PostEvent variable is encoded by
        // looking up PlayerRoleRemovedEvent::class here. The JSON object gets the discriminator
        // key with that serializer's serial name, followed by the event's properties.
        subclass(PlayerRoleRemovedEvent::class, PlayerRoleRemovedEvent.serializer())
        subclass(PlayerRoleExpiredEvent::class, PlayerRoleExpiredEvent.serializer())
        subclass(PlayerRoleExpiryChangedEvent::class, PlayerRoleExpiryChangedEvent.serializer())
        subclass(PlayerRolePausedEvent::class, PlayerRolePausedEvent.serializer())
        subclass(PlayerRoleResumedEvent::class, PlayerRoleResumedEvent.serializer())
        // Decoding text whose discriminator is not a serial name registered here throws a
        // SerializationException. Removing an entry therefore also stops stored or in-flight JSON
        // of that type from being read back.
        subclass(PlayerPrimaryRoleChangedEvent::class, PlayerPrimaryRoleChangedEvent.serializer())
        // Permission node lifecycle
        subclass(PermissionNodeCreatedEvent::class, PermissionNodeCreatedEvent.serializer())
        subclass(PermissionNodeDeletedEvent::class, PermissionNodeDeletedEvent.serializer())
        // Permission node mutation
        subclass(PermissionNodeValueChangedEvent::class, PermissionNodeValueChangedEvent.serializer())
        // Lookup matches the exact runtime class, not a supertype. A subclass of a registered
        // event needs its own entry to be encoded polymorphically.
        subclass(PermissionNodeTypeChangedEvent::class, PermissionNodeTypeChangedEvent.serializer())
        // Permission assignment join
        subclass(PermissionsAssignedEvent::class, PermissionsAssignedEvent.serializer())
        subclass(PermissionsUnassignedEvent::class, PermissionsUnassignedEvent.serializer())
        // Every serializer() call here refers to a serializer the plugin generates for a
        // @Serializable class. A listed type without that annotation fails at compile time, not
        // when the module is built.
        subclass(PermissionsClearedEvent::class, PermissionsClearedEvent.serializer())
        // Permission templates
        subclass(TemplateCreatedEvent::class, TemplateCreatedEvent.serializer())
        subclass(TemplateDeletedEvent::class, TemplateDeletedEvent.serializer())
        subclass(TemplateRenamedEvent::class, TemplateRenamedEvent.serializer())
        // The template group is the largest section. Each template event still needs its own line,
        // because a class's entry covers only that class.
        subclass(TemplateAssignedToChangedEvent::class, TemplateAssignedToChangedEvent.serializer())
        subclass(TemplatePermissionAddedEvent::class, TemplatePermissionAddedEvent.serializer())
        subclass(TemplatePermissionRemovedEvent::class, TemplatePermissionRemovedEvent.serializer())
        subclass(TemplatePermissionsClearedEvent::class, TemplatePermissionsClearedEvent.serializer())
        subclass(TemplateLinkedEvent::class, TemplateLinkedEvent.serializer())
        subclass(TemplateUnlinkedEvent::class, TemplateUnlinkedEvent.serializer())
        subclass(TemplateAppliedEvent::class, TemplateAppliedEvent.serializer())
        // Renaming an event class, or changing its serial name, changes what is written to the
        // discriminator. JSON written under the old name no longer decodes through this module.
        subclass(TemplateRevokedEvent::class, TemplateRevokedEvent.serializer())
        // Tracks & stages
        subclass(TrackCreatedEvent::class, TrackCreatedEvent.serializer())
        subclass(TrackDeletedEvent::class, TrackDeletedEvent.serializer())
        subclass(TrackSlugChangedEvent::class, TrackSlugChangedEvent.serializer())
        // Events from the track package are registered under the same PostEvent base, so a single
        // Json handles track and stage changes alongside every other domain.
        subclass(TrackStageAddedEvent::class, TrackStageAddedEvent.serializer())
        subclass(TrackStageRemovedEvent::class, TrackStageRemovedEvent.serializer())
        subclass(TrackStageMovedEvent::class, TrackStageMovedEvent.serializer())
        // PlayerPromotedEvent and PlayerDemotedEvent are imported from the track package, which is
        // why they sit with the track entries and not with the player entries above.
        subclass(PlayerPromotedEvent::class, PlayerPromotedEvent.serializer())
        subclass(PlayerDemotedEvent::class, PlayerDemotedEvent.serializer())
        // Permission attributes
        subclass(AttributeAddedEvent::class, AttributeAddedEvent.serializer())
        // Attribute events need the same one-line registration as every other event. Without these
        // lines, attribute changes typed as PostEvent could not be encoded or decoded.
        subclass(AttributeUpdatedEvent::class, AttributeUpdatedEvent.serializer())
        subclass(AttributeRemovedEvent::class, AttributeRemovedEvent.serializer())
        // This is the last registration. Any new PostEvent subtype goes inside this block before
        // the closing brace, because entries added outside the polymorphic call are not bound to
        // the PostEvent base.
        subclass(AttributesClearedEvent::class, AttributesClearedEvent.serializer())
    }
}
