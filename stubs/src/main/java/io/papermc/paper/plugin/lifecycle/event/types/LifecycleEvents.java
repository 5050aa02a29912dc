/* Stand-in for the Paper API: the lifecycle event types a plugin can listen to. */
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

public final class LifecycleEvents {
    // Fired when commands are (re)registered; the event's registrar() registers Brigadier commands.
    public static final LifecycleEventType<LifecycleEventOwner, ReloadableRegistrarEvent<Commands>, Void> COMMANDS = new LifecycleEventType<>() {};

    private LifecycleEvents() {}
}
