package dev.solrivia.nuLLStar.db;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Keeps each player's stored selection (effect id + forced flag) cheap to read
 * by caching it in memory. All database access happens off the main thread via
 * the plugin scheduler.
 */
public final class PlayerDataManager {

    private final JavaPlugin plugin;
    private final Database database;
    private final Map<UUID, SelectedEffect> cache = new ConcurrentHashMap<>();
    // Players whose load may still fill the cache; a quit, change or clear meanwhile takes them out.
    private final Set<UUID> loading = ConcurrentHashMap.newKeySet();

    public PlayerDataManager(JavaPlugin plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
    }

    /**
     * Loads a player's selection and then schedules the callback on the main thread.
     */
    public void load(UUID uuid, Consumer<SelectedEffect> callback) {
        // With no database, the callback runs at once on the calling thread with null instead of
        // being scheduled.
        if (!database.isReady()) {
            callback.accept(null);
            return;
        }
        BukkitScheduler scheduler = plugin.getServer().getScheduler();
        loading.add(uuid);
        scheduler.runTaskAsynchronously(plugin, () -> {
            SelectedEffect selected = null;
            try {
                selected = database.getEffect(uuid).orElse(null);
            } catch (SQLException e) {
                plugin.getLogger().warning("[NuLLStar] Failed to load data for " + uuid + ": " + e.getMessage());
            }
            // Copied into an effectively final local so the main-thread lambda can capture it.
            SelectedEffect result = selected;
            // The callback always runs on the main thread, even when loading failed and result is
            // null.
            scheduler.runTask(plugin, () -> {
                // Cached on the main thread, and only if the player neither left nor changed their
                // selection meanwhile. A missing row or a failed query leaves any existing cache
                // entry as it was rather than evicting it.
                if (loading.remove(uuid) && result != null) {
                    cache.put(uuid, result);
                }
                callback.accept(result);
            });
        });
    }

    /** Returns the full cached selection (effect id + forced flag), or {@code null}. */
    public SelectedEffect getSelectedData(UUID uuid) {
        return cache.get(uuid);
    }

    /** Returns the cached selected effect id for a player, or {@code null}. */
    public String getSelected(UUID uuid) {
        SelectedEffect data = cache.get(uuid);
        return data == null ? null : data.effectId();
    }

    /** {@code true} when the player's cached selection is forced. */
    public boolean isForced(UUID uuid) {
        SelectedEffect data = cache.get(uuid);
        return data != null && data.forced();
    }

    /** Updates the cache immediately and persists the change in the background. */
    public void setSelected(UUID uuid, String effectId, boolean forced) {
        // The cache changes first, so reads see the new selection at once even if the background
        // save later fails. Without a database the selection lives only in memory.
        cache.put(uuid, new SelectedEffect(effectId, forced));
        loading.remove(uuid);
        if (!database.isReady()) return;
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                database.setEffect(uuid, effectId, forced);
            } catch (SQLException e) {
                plugin.getLogger().warning("[NuLLStar] Failed to save data for " + uuid + ": " + e.getMessage());
            }
        });
    }

    /** Removes the player's selection from the cache and the database. */
    public void clear(UUID uuid) {
        // Unlike unload(), this also deletes the stored row.
        cache.remove(uuid);
        loading.remove(uuid);
        if (!database.isReady()) return;
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                database.deleteEffect(uuid);
            } catch (SQLException e) {
                plugin.getLogger().warning("[NuLLStar] Failed to clear data for " + uuid + ": " + e.getMessage());
            }
        });
    }

    /** Drops a player from the cache. */
    public void unload(UUID uuid) {
        // Memory only. The stored row remains and is read back by the next load().
        cache.remove(uuid);
        loading.remove(uuid);
    }
}
