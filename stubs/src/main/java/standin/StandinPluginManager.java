/* Stand-in server: the plugins, their permissions and their event listeners. registerEvents
   finds the @EventHandler methods by reflection; callEvent calls them from LOWEST to MONITOR
   priority, and a handler that throws is logged without stopping the others. */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class StandinPluginManager implements PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final Set<Permission> permissions = new LinkedHashSet<>();
    private final List<Registration> handlers = new ArrayList<>();

    private record Registration(EventPriority priority, Plugin plugin, Listener listener, Method method) {}

    @Override
    public Set<Permission> getPermissions() { return permissions; }

    @Override
    public synchronized Plugin[] getPlugins() { return plugins.toArray(Plugin[]::new); }

    synchronized void addPlugin(Plugin plugin) { plugins.add(plugin); }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Registration(handler.priority(), plugin, listener, method));
        }
        handlers.sort(Comparator.comparing(Registration::priority));
    }

    synchronized void unregisterEvents(Plugin plugin) { handlers.removeIf(registration -> registration.plugin == plugin); }

    public void callEvent(Event event) {
        List<Registration> snapshot;
        synchronized (this) { snapshot = List.copyOf(handlers); }
        for (Registration registration : snapshot) {
            // Unlike Bukkit, handlers of disabled plugins still run here, and ignoreCancelled is
            // never honoured, so such a handler gets cancelled events too.
            if (!registration.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                registration.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + registration.plugin.getName(), cause);
            }
        }
    }
}
