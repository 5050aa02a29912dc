/* Stand-in for the Bukkit API: the static holder of the running Server. */
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    // The stand-in server sets itself here when it starts.
    public static void setServer(Server server) { Bukkit.server = server; }

    public static @Nullable Player getPlayer(UUID id) { return server.getPlayer(id); }
}
