/* Stand-in server: the base of every command sender. Permission checks go to the sender's
   permissible; messages, text or Adventure components, are rendered and printed with the
   sender's name in front. The nested classes are the console, an RCON connection and a command
   block; all three are operators, as on a real server. */
package standin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.block.Block;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;

public abstract class StandinSender implements CommandSender {
    protected final StandinServer server;
    private final String name;
    private final PermissibleBase base = new PermissibleBase(this);
    private volatile boolean op;

    protected StandinSender(StandinServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    protected Permissible permissible() { return base; }

    /* Printed before each message this sender receives. */
    protected String prefix() { return "[" + name + "] "; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOp() { return op; }

    @Override
    public void setOp(boolean value) { op = value; }

    @Override
    public boolean isPermissionSet(String name) { return permissible().isPermissionSet(name); }

    @Override
    public boolean isPermissionSet(Permission perm) { return permissible().isPermissionSet(perm); }

    @Override
    public boolean hasPermission(String name) { return permissible().hasPermission(name); }

    @Override
    public boolean hasPermission(Permission perm) { return permissible().hasPermission(perm); }

    @Override
    public void sendMessage(String message) { server.print(prefix() + message); }

    @Override
    public void sendMessage(Component message) { sendMessage(server.render(message)); }

    public static final class Console extends StandinSender implements ConsoleCommandSender {
        Console(StandinServer server) { super(server, "CONSOLE", true); }

        @Override
        protected String prefix() { return ""; }
    }

    public static final class Rcon extends StandinSender implements RemoteConsoleCommandSender {
        private final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 25575);

        Rcon(StandinServer server) { super(server, "Rcon", true); }

        @Override
        public InetSocketAddress getAddress() { return address; }
    }

    public static final class CommandBlock extends StandinSender implements BlockCommandSender {
        private final Block block;

        CommandBlock(StandinServer server, Block block) {
            super(server, "@", true);
            this.block = block;
        }

        @Override
        public Block getBlock() { return block; }
    }
}
