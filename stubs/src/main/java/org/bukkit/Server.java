// Stand-in for Bukkit's Server (an interface there): the players, plug-ins, commands, scheduler and
// the one world of the stand-in server. Everything it shows is handed to one printer.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final Consumer<String> printer;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandMap commandMap = new CommandMap();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Map<String, Boolean>> permissions = new HashMap<>();
    private final World world = new World(this, "world");
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }
    };

    public Server(Consumer<String> printer) {
        this.printer = printer;
        Bukkit.setServer(this);
        logger("Server");
    }

    public synchronized void print(String line) {
        printer.accept(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String plainLegacy(String legacy) {
        return legacy == null ? "" : plain(LegacyComponentSerializer.legacySection().deserialize(legacy));
    }

    /** A logger whose lines are printed as "[LEVEL] message", with the cause of a failure. */
    public Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Sends the message to everyone; the stand-in prints it once. */
    public int broadcast(Component message) {
        print("[broadcast] " + plain(message));
        return players.size();
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public void addPlayer(Player player) {
        players.put(player.getName(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getName());
    }

    /** The nodes set on a player, kept across joins while the server runs, as a permissions plug-in would. */
    public Map<String, Boolean> permissionsOf(String player) {
        return permissions.computeIfAbsent(player, name -> new HashMap<>());
    }

    /** plugin.yml's permission defaults: true, false, op or not op. */
    public void addPermissionDefault(String node, String value) {
        permissionDefaults.put(node, value.toLowerCase(Locale.ROOT));
    }

    /** A node nobody declared is for operators, as Bukkit's default is. */
    public boolean permissionDefault(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    /** One server tick: scheduled tasks, then the world's entities. */
    public void tick() {
        scheduler.tick();
        world.tick();
    }
}
