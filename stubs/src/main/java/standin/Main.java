/* Stand-in server: the entry point. Loads and enables the plugins found in the plugins folder
   (--plugins <dir>, default ./plugins), then reads console lines from standard input until `stop`
   or the end of input. With --folia it stands in for a Folia server. Log records and messages go
   to standard output. */
package standin;

import java.io.File;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.bukkit.Bukkit;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        File plugins = new File("plugins");
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--plugins")) plugins = new File(args[++i]);

        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new StreamHandler(System.out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });

        StandinServer server = new StandinServer(List.of(args).contains("--folia"));
        Bukkit.setServer(server);
        server.loadPlugins(plugins);
        server.enablePlugins();
        server.run(System.in);
        System.exit(0);
    }
}
