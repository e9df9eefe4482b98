// Stand-in Paper server: loads the plug-in from its plugin.yml as a server would, with a
// PlaceholderAPI plug-in present, ticks 20 times a second on one server thread, and runs console
// lines on that thread. Tests drive it through run(String) the same way.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final File root;
    private final Server server;
    private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private JavaPlugin plugin;
    private Thread thread;
    private volatile boolean running;

    /** A server whose plugins folder lies in root and whose output goes to the printer. */
    public StandInServer(File root, Consumer<String> printer) {
        this.root = root;
        this.server = new Server(printer);
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(new File("."), System.out::println);
        standIn.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            standIn.run(line);
        }
        standIn.stop();
        System.exit(0);
    }

    /** Loads the plug-in that plugin.yml names, starts ticking and enables it. */
    public void start() {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the class path");
            }
            yml = new Yaml().load(in);
            if (yml.get("permissions") instanceof Map<?, ?> permissions) {
                permissions.forEach((node, props) -> {
                    if (props instanceof Map<?, ?> map && map.get("default") != null) {
                        server.addPermissionDefault(String.valueOf(node), String.valueOf(map.get("default")));
                    }
                });
            }
            String name = String.valueOf(yml.get("name"));
            String version = String.valueOf(yml.get("version"));
            // A real server loads each plug-in through its own class loader; here the main class
            // comes from this program's class path.
            plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
            PluginMeta meta = () -> version;
            plugin.init(server, name, meta, new File(new File(root, "plugins"), name), server.logger(name));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plug-in: " + e, e);
        }
        server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        server.getPluginManager().addPlugin(plugin);
        running = true;
        thread = new Thread(this::loop, "Server thread");
        thread.start();
        sync(plugin::onEnable);
    }

    /** Disables the plug-in, after its async tasks have ended, and stops ticking. */
    public void stop() {
        sync(() -> {
            // Bukkit cancels a plug-in's tasks after onDisable; here they are cancelled first, so
            // tasks that onDisable schedules are not cancelled.
            server.getScheduler().cancelTasks(plugin);
            plugin.onDisable();
        });
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (running) {
            try {
                Runnable job;
                while ((job = jobs.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS)) != null) {
                    job.run();
                }
                server.tick();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                server.print("[SEVERE] Exception ticking the server: " + e);
            }
            next += TICK_NANOS;
        }
    }

    /** Runs the job on the server thread and waits for it. */
    private void sync(Runnable job) {
        FutureTask<Void> task = new FutureTask<>(job, null);
        jobs.add(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            server.print("[SEVERE] " + e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs one console line; see the README for the lines. */
    public void run(String line) {
        String[] words = line.trim().split(" +", 3);
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            dispatch(line, words, rest);
        } catch (RuntimeException e) {
            server.print("Cannot run '" + line + "': " + e);
        }
    }

    private void dispatch(String line, String[] words, String rest) {
        switch (words[0]) {
            case "join" -> sync(() -> join(words[1], words.length > 2 && words[2].equals("op")));
            case "quit" -> sync(() -> withPlayer(words[1], this::quit));
            case "perm" -> {
                String[] node = words[2].trim().split(" +");
                sync(() -> withPlayer(words[1], p -> p.setPermission(node[0], Boolean.parseBoolean(node[1]))));
            }
            case "cmd" -> sync(() -> withPlayer(words[1], p -> command(p, words[2])));
            case "console" -> sync(() -> command(server.getConsoleSender(), rest));
            case "tab" -> sync(() -> withPlayer(words[1], p -> server.print("[tab] "
                    + String.join(", ", server.getCommandMap().tabComplete(p, line.split(" ", 3)[2])))));
            case "click" -> sync(() -> withPlayer(words[1], p -> server.getPluginManager().callEvent(
                    new InventoryClickEvent(p.getOpenInventory(), p, Integer.parseInt(words[2])))));
            case "papi" -> sync(() -> withPlayer(words[1],
                    p -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(p, words[2]))));
            case "wait" -> waitTicks(Long.parseLong(words[1]));
            case "" -> { }
            default -> server.print("Unknown line. Lines: join, quit, perm, cmd, console, tab, click, papi, wait, stop");
        }
    }

    private void join(String name, boolean op) {
        if (server.getPlayerExact(name) != null) {
            server.print(name + " is already online.");
            return;
        }
        // Joining players always appear at this fixed spot, not at the world's spawn or a saved
        // position as on a real server.
        Player player = new Player(server, name, op, new Location(server.getWorld(), 0.5, 64, 0.5, 0));
        server.addPlayer(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player,
                Component.text(name + " joined the game", NamedTextColor.YELLOW));
        server.getPluginManager().callEvent(event);
        if (event.joinMessage() != null) {
            server.broadcast(event.joinMessage());
        }
    }

    private void quit(Player player) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        server.removePlayer(player);
    }

    private void command(CommandSender sender, String commandLine) {
        if (!server.getCommandMap().dispatch(sender, commandLine)) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        }
    }

    private void withPlayer(String name, Consumer<Player> action) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            server.print("No player named " + name + " is online.");
        } else {
            action.accept(player);
        }
    }

    private void waitTicks(long ticks) {
        long target = server.getScheduler().currentTick() + ticks;
        while (server.getScheduler().currentTick() < target) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
