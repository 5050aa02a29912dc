/* Stand-in server: the Brigadier commands of the server, and the COMMANDS lifecycle event that
   hands them out. Each plugin gets a lifecycle manager that keeps its handlers; once the plugins
   are enabled, fire() runs the COMMANDS handlers of the enabled ones. A registered node is
   reachable by its name. */
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

public final class StandinCommands implements Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, LifecycleEventType<?, ?, ?> type, LifecycleEventHandler<?> handler) {}

    @Override
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    @Override
    public Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        dispatcher.getRoot().addChild(node);
        return Set.of(node.getName());
    }

    /* The lifecycle manager handed to [plugin]. */
    LifecycleEventManager<Plugin> manager(Plugin plugin) {
        return new LifecycleEventManager<>() {
            @Override
            public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? super Plugin, ? extends E, ?> eventType, LifecycleEventHandler<? super E> eventHandler) {
                handlers.add(new Handler(plugin, eventType, eventHandler));
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void fire(Collection<Plugin> enabled) {
        ReloadableRegistrarEvent<Commands> event = () -> this;
        for (Handler handler : handlers) {
            if (handler.type != LifecycleEvents.COMMANDS || !enabled.contains(handler.plugin)) continue;
            try {
                ((LifecycleEventHandler) handler.handler).run(event);
            } catch (Throwable e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not register the commands of " + handler.plugin.getName(), e);
            }
        }
    }
}
