/* Stand-in for the Bukkit/Paper API: a remote (RCON) console connection. */
package org.bukkit.command;

import java.net.InetSocketAddress;

public interface RemoteConsoleCommandSender extends CommandSender {
    InetSocketAddress getAddress();
}
