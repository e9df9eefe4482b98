/*
 * Wires the plugin together at startup: it loads the language file and effect registry, opens
 * storage, and builds the player-data manager and menu. It then registers the join and menu
 * listeners, the command and an optional placeholder expansion, and runs the update check. Other
 * classes reach these shared services through the accessor methods, so those only return them
 * after onEnable has set them. Change cooldowns live only in memory, and reloadAll refreshes
 * config, messages and registry in place without rebuilding anything else.
 */
package dev.solrivia.nuLLStar;

import dev.solrivia.nuLLStar.command.NuLLStarCommand;
import dev.solrivia.nuLLStar.config.Messages;
import dev.solrivia.nuLLStar.db.Database;
import dev.solrivia.nuLLStar.db.PlayerDataManager;
import dev.solrivia.nuLLStar.effect.EffectRegistry;
import dev.solrivia.nuLLStar.gui.EffectMenu;
import dev.solrivia.nuLLStar.gui.MenuListener;
import dev.solrivia.nuLLStar.hook.NuLLStarExpansion;
import dev.solrivia.nuLLStar.listener.JoinListener;
import dev.solrivia.nuLLStar.update.UpdateChecker;
import dev.solrivia.nuLLStar.util.CooldownManager;

import java.sql.SQLException;
import java.util.List;

import org.bukkit.command.CommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * NuLLStar - plays a join effect when a player joins the server.
 */
public final class NuLLStar extends JavaPlugin {

    private Messages messages;
    private EffectRegistry registry;
    private Database database;
    private PlayerDataManager playerData;
    private EffectMenu menu;
    private UpdateChecker updateChecker;

    // In-memory cooldowns - the selection itself persists in the database.
    private final CooldownManager cooldowns = new CooldownManager();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the getConfig reads below see
        // either the admin's file or the defaults.
        saveDefaultConfig();

        messages = new Messages(this);
        messages.load();

        registry = new EffectRegistry(this);
        registry.load();

        // The Database object exists even when connectDatabase returns early or fails, and
        // PlayerDataManager is handed it in every case.
        database = new Database();
        connectDatabase();
        playerData = new PlayerDataManager(this, database);

        menu = new EffectMenu(this);

        getServer().getPluginManager().registerEvents(new JoinListener(this), this);
        // The menu is built before this line because MenuListener must receive the same instance
        // the accessor returns.
        getServer().getPluginManager().registerEvents(new MenuListener(this, menu), this);

        registerCommand();

        updateChecker = new UpdateChecker(this);
        updateChecker.check();

        hookPlaceholderApi();

        getLogger().info("[NuLLStar] Enabled - by StarDev (https://chat.example/invite)");
    }

    @Override
    public void onDisable() {
        // Guards against an enable that threw before the database was created.
        if (database != null) {
            database.close();
        }
    }

    private void connectDatabase() {
        ConfigurationSection section = getConfig().getConfigurationSection("storage");
        if (section == null) {
            getLogger().severe("[NuLLStar] Missing 'storage' section in config.yml - effects will not persist.");
            return;
        }
        // A failure here is only logged, so the plugin stays enabled and the rest of onEnable
        // still runs.
        try {
            database.init(getDataFolder(), section);
            getLogger().info("[NuLLStar] Storage ready (" + database.type() + ").");
        } catch (SQLException | RuntimeException e) {
            getLogger().severe("[NuLLStar] Could not initialise storage: " + e.getMessage());
            getLogger().severe("[NuLLStar] Effect selections will not be saved until storage is reachable.");
        }
    }

    /**
     * Registers the {@code /nstar} command (and its aliases) dynamically on the server
     * command map.
     */
    private void registerCommand() {
        CommandMap commandMap = getServer().getCommandMap();
        List<String> aliases = getConfig().getStringList("command.aliases");
        // The first argument is the fallback prefix, so the command is also reachable as
        // nstar:nstar; aliases are read only here, which is why reloadAll cannot change them.
        commandMap.register("nstar", new NuLLStarCommand(this, aliases));
    }

    /**
     * If PlaceholderAPI is present, registers the placeholder expansion.
     * A failed registration is logged and does not stop the plugin.
     */
    private void hookPlaceholderApi() {
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return;
        }
        // Catching Throwable also covers errors such as class-loading failures, so a mismatched
        // placeholder plugin cannot stop startup.
        try {
            new NuLLStarExpansion(this).register();
            getLogger().info("[NuLLStar] Hooked into PlaceholderAPI.");
        } catch (Throwable t) {
            getLogger().warning("[NuLLStar] Failed to register PlaceholderAPI expansion: " + t.getMessage());
        }
    }

    /** Reloads config, language and effect registry (used by /nstar reload). */
    public void reloadAll() {
        // Config must be reloaded first because Messages.load reads the language key from it.
        reloadConfig();
        messages.load();
        registry.load();
    }

    public Messages messages() {
        return messages;
    }

    public EffectRegistry registry() {
        return registry;
    }

    public PlayerDataManager playerData() {
        return playerData;
    }

    public EffectMenu menu() {
        return menu;
    }

    public UpdateChecker updateChecker() {
        return updateChecker;
    }

    /** Seconds until {@code player} may change effects again, or 0 when allowed / exempt. */
    public long cooldownRemaining(Player player) {
        if (player.hasPermission("nstar.delaybypass")) {
            return 0;
        }
        // Read on every call, so a reload applies a new value at once; 120 is used when the key is
        // absent, and zero or a negative value turns the cooldown off.
        long seconds = getConfig().getLong("effects.change-cooldown-seconds", 120);
        if (seconds <= 0) {
            return 0;
        }
        return cooldowns.remaining(player.getUniqueId(), seconds);
    }

    /** Starts a fresh change-cooldown for {@code player} (no-op for bypass holders). */
    public void markCooldown(Player player) {
        // Bypass holders are never marked, so they have no pending cooldown if the permission is
        // later removed.
        if (!player.hasPermission("nstar.delaybypass")) {
            cooldowns.mark(player.getUniqueId());
        }
    }

}
