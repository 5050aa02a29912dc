/* Stand-in server: loads plugin jars as a server does (plugin.yml, a class loader per jar over the
   server's own that also sees the plugins it names under depend and softdepend, those plugins
   first, onLoad, onEnable, the COMMANDS lifecycle event, onDisable), runs the scheduler 20
   ticks a second on its own thread and handles one console line per tick:
     /<command>            as the console        join <name> / quit <name>
     as <name> /<command>  as that player        check <name> <node>  prints hasPermission
     rcon /<command>       as an RCON client     block /<command>     as a command block
     stop
   Every line is echoed as "> line". Messages are rendered through Adventure's GlobalTranslator
   to plain text; a message to anyone but the console is printed as "[name] text". As Folia (--folia),
   plugins can load RegionizedServer and the Bukkit scheduler refuses every call. */
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.threadedregions.RegionizedServer;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandinServer implements Server {
    private static final Logger LOG = Logger.getLogger("Server");
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final StandinPluginManager pluginManager = new StandinPluginManager();
    private final StandinScheduler scheduler = new StandinScheduler();
    private final boolean folia;
    // Folia's Bukkit scheduler refuses every call; its plugins use the region schedulers.
    private final BukkitScheduler bukkitScheduler;
    private final StandinCommands commands = new StandinCommands();
    // Commands registered through Brigadier are not Bukkit commands, so the map stays empty.
    private final CommandMap commandMap = Map::of;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Plugin> enabled = new ArrayList<>();
    private final Map<String, StandinPlayer> online = new ConcurrentHashMap<>();
    private final Map<UUID, StandinPersistentData> playerData = new HashMap<>();
    private final AtomicInteger entityIds = new AtomicInteger();
    private final World world = new StandinWorld("world");
    private final Location spawn = new Location(world, 0, 64, 0);
    private final StandinSender console = new StandinSender.Console(this);
    private final StandinSender rcon = new StandinSender.Rcon(this);
    private final StandinSender commandBlock = new StandinSender.CommandBlock(this, new StandinBlock(world, 0, 64, 0));
    private volatile boolean running = true;

    public StandinServer(boolean folia) {
        this.folia = folia;
        this.bukkitScheduler = !folia ? scheduler : (BukkitScheduler) Proxy.newProxyInstance(BukkitScheduler.class.getClassLoader(),
                new Class<?>[]{BukkitScheduler.class}, (proxy, method, args) -> { throw new UnsupportedOperationException("Not supported on Folia"); });
    }

    private record StandinWorld(String name) implements World {
        @Override
        public String getName() { return name; }
    }

    private record StandinBlock(World getWorld, int getX, int getY, int getZ) implements Block {}

    private record Source(CommandSender getSender) implements CommandSourceStack {}

    /* A jar's plugin.yml, with the plugins it names under depend and softdepend. */
    private record Candidate(File jar, PluginDescriptionFile description, List<String> depend, List<String> softdepend) {
        Stream<String> dependencies() { return Stream.concat(depend.stream(), softdepend.stream()); }
    }

    /* A plugin's classes: the server's, then its own jar's, then those of the plugins it depends on.
       RegionizedServer stays hidden unless the server runs as Folia. */
    private final class PluginClassLoader extends URLClassLoader {
        private final List<ClassLoader> dependencies;

        PluginClassLoader(File jar, List<ClassLoader> dependencies) throws IOException {
            super(new URL[]{jar.toURI().toURL()}, StandinServer.class.getClassLoader());
            this.dependencies = dependencies;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!folia && name.equals(RegionizedServer.class.getName())) throw new ClassNotFoundException(name);
            try {
                return super.loadClass(name, resolve);
            } catch (ClassNotFoundException missing) {
                for (ClassLoader dependency : dependencies) {
                    try {
                        return dependency.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // Not in this one; try the next.
                    }
                }
                throw missing;
            }
        }
    }

    /* Reads plugin.yml from each jar in [folder] and calls onLoad, on a plugin after those it depends
       on and in file-name order otherwise; a jar that fails, or whose depend is not loaded, is skipped. */
    public void loadPlugins(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            LOG.warning("No plugins folder at " + folder.getAbsolutePath());
            return;
        }
        Arrays.sort(jars);
        Map<String, Candidate> candidates = new LinkedHashMap<>();
        for (File jar : jars) {
            try {
                Candidate candidate = describe(jar);
                candidates.put(candidate.description().getName(), candidate);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Could not load " + jar.getName(), e);
            }
        }
        List<Candidate> order = new ArrayList<>();
        for (Candidate candidate : candidates.values()) order(candidate, candidates, order, new HashSet<>());
        Map<String, ClassLoader> loaders = new HashMap<>();
        for (Candidate candidate : order) {
            try {
                PluginDescriptionFile description = candidate.description();
                for (String name : candidate.depend()) if (!loaders.containsKey(name)) throw new IOException("Unknown dependency " + name);
                LOG.info("Loading " + description.getName() + " v" + description.getVersion());
                URLClassLoader loader = new PluginClassLoader(candidate.jar(), candidate.dependencies().map(loaders::get).filter(Objects::nonNull).toList());
                JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                plugin.init(this, description, new File(folder, description.getName()), commands.manager(plugin));
                plugin.onLoad();
                plugins.add(plugin);
                pluginManager.addPlugin(plugin);
                loaders.put(description.getName(), loader);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Could not load " + candidate.jar().getName(), e);
            }
        }
    }

    /* Adds [candidate] to [order] after the plugins it depends on; [visiting] stops a cycle. */
    private static void order(Candidate candidate, Map<String, Candidate> candidates, List<Candidate> order, Set<Candidate> visiting) {
        if (order.contains(candidate) || !visiting.add(candidate)) return;
        candidate.dependencies().map(candidates::get).filter(Objects::nonNull).forEach(dependency -> order(dependency, candidates, order, visiting));
        order.add(candidate);
    }

    /* The top-level `key: value` lines of plugin.yml; name, version and main are required, depend and
       softdepend are lists in the form [A, B]. */
    private static Candidate describe(File file) throws IOException {
        Map<String, String> keys = new HashMap<>();
        try (JarFile jar = new JarFile(file)) {
            var entry = jar.getJarEntry("plugin.yml");
            if (entry == null) throw new IOException("The jar has no plugin.yml");
            for (String line : new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                int colon = line.indexOf(':');
                if (colon < 1 || Character.isWhitespace(line.charAt(0)) || line.startsWith("#")) continue;
                keys.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().replaceAll("^(['\"])(.*)\\1$", "$2"));
            }
        }
        for (String key : List.of("name", "version", "main")) if (!keys.containsKey(key)) throw new IOException("plugin.yml lacks " + key);
        return new Candidate(file, new PluginDescriptionFile(keys.get("name"), keys.get("version"), keys.get("main")),
                names(keys.get("depend")), names(keys.get("softdepend")));
    }

    private static List<String> names(String list) {
        if (list == null) return List.of();
        return Arrays.stream(list.replaceAll("^\\[|]$", "").split(",")).map(String::strip)
                .map(name -> name.replaceAll("^(['\"])(.*)\\1$", "$2")).filter(name -> !name.isEmpty()).toList();
    }

    /* Calls onEnable on each loaded plugin (one that throws is disabled again), then fires COMMANDS. */
    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            LOG.info("Enabling " + plugin.getName());
            try {
                plugin.onEnable();
                enabled.add(plugin);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                disable(plugin);
            }
        }
        commands.fire(enabled);
        LOG.info("Done: " + enabled.size() + " plugin(s) enabled");
    }

    private void disable(Plugin plugin) {
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
    }

    /* Ticks until `stop` or the end of [in]; then disables the plugins in reverse order. */
    public void run(InputStream in) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = input.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Console input failed", e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (running) {
            scheduler.tick();
            String line = lines.poll();
            try {
                if (line != null && !line.isBlank()) handle(line.strip());
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Failed to handle: " + line, e);
            }
            next = Math.max(next + TICK_NANOS, System.nanoTime());
            try {
                TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
            } catch (InterruptedException e) {
                running = false;
            }
        }
        for (int i = enabled.size() - 1; i >= 0; i--) {
            LOG.info("Disabling " + enabled.get(i).getName());
            disable(enabled.get(i));
        }
        LOG.info("Stopped");
    }

    private void handle(String line) {
        print("> " + line);
        String[] words = line.split(" +", 3);
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "join" -> join(rest);
            case "quit" -> quit(rest);
            case "as" -> {
                StandinPlayer player = target(words);
                if (player != null) dispatch(player, words[2]);
            }
            case "check" -> {
                StandinPlayer player = target(words);
                if (player != null) print(player.getName() + " has " + words[2] + ": " + player.hasPermission(words[2]));
            }
            case "rcon" -> dispatch(rcon, rest);
            case "block" -> dispatch(commandBlock, rest);
            case "stop" -> running = false;
            default -> {
                if (line.startsWith("/")) dispatch(console, line);
                else print("Unknown input. Use /<command>, join <name>, quit <name>, as <name> /<command>, check <name> <node>, rcon /<command>, block /<command> or stop");
            }
        }
    }

    /* The online player named by the second of three words; null, after saying so, when there is none. */
    private StandinPlayer target(String[] words) {
        StandinPlayer player = words.length == 3 ? online.get(words[1].toLowerCase(Locale.ROOT)) : null;
        if (player == null) print("No such player online: " + (words.length > 1 ? words[1] : ""));
        return player;
    }

    private void dispatch(StandinSender sender, String command) {
        try {
            commands.getDispatcher().execute(command.startsWith("/") ? command.substring(1) : command, new Source(sender));
        } catch (CommandSyntaxException e) {
            sender.sendMessage(e.getMessage());
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Command failed: " + command, e);
            sender.sendMessage("An unexpected error occurred trying to execute that command");
        }
    }

    private void join(String name) {
        if (name.isEmpty() || online.containsKey(name.toLowerCase(Locale.ROOT))) {
            print("Cannot join: " + (name.isEmpty() ? "no name given" : name + " is online"));
            return;
        }
        // Offline-mode servers derive the UUID from the name the same way.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandinPlayer player = new StandinPlayer(this, name, id, spawn, playerData.computeIfAbsent(id, key -> new StandinPersistentData()));
        online.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        print(name + " joined the game");
    }

    private void quit(String name) {
        StandinPlayer player = online.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            print("No such player online: " + name);
            return;
        }
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(name.toLowerCase(Locale.ROOT));
        print(name + " left the game");
    }

    int nextEntityId() { return entityIds.incrementAndGet(); }

    String render(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, Locale.US));
    }

    void print(String text) {
        System.out.println(text);
        System.out.flush();
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public StandinPluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return bukkitScheduler; }

    @Override
    public CommandMap getCommandMap() { return commandMap; }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduler; }
}
