/* Stand-in server: the Brigadier commands of the server, and the COMMANDS lifecycle event that
   hands them out. Each plugin gets a lifecycle manager that keeps its handlers; fire() runs the
   COMMANDS handlers of every plugin, once the plugins are enabled. A registered node is reachable
   by its name, as plugin:name and by each alias. */
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

public final class StandinCommands implements Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Handler> handlers = new ArrayList<>();
    private Plugin registering;

    private record Handler(Plugin plugin, LifecycleEventType<?, ?, ?> type, LifecycleEventHandler<?> handler) {}

    @Override
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    @Override
    public Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        Set<String> labels = new LinkedHashSet<>(List.of(node.getName()));
        if (registering != null) labels.add(registering.getName().toLowerCase() + ":" + node.getName());
        labels.addAll(aliases);
        for (String label : labels) {
            if (dispatcher.getRoot().getChild(label) != null) continue;
            if (label.equals(node.getName())) {
                dispatcher.getRoot().addChild(node);
                continue;
            }
            LiteralArgumentBuilder<CommandSourceStack> alias = LiteralArgumentBuilder.<CommandSourceStack>literal(label).requires(node.getRequirement());
            if (node.getCommand() != null) alias.executes(node.getCommand());
            for (CommandNode<CommandSourceStack> child : node.getChildren()) alias.then(child);
            dispatcher.getRoot().addChild(alias.build());
        }
        return labels;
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
            registering = handler.plugin;
            try {
                ((LifecycleEventHandler) handler.handler).run(event);
            } catch (Throwable e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not register the commands of " + handler.plugin.getName(), e);
            } finally {
                registering = null;
            }
        }
    }
}
