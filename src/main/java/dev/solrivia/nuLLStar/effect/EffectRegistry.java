/*
 * Reads effects.yml from the plugin data folder, copying the bundled default first if it is
 * absent, and turns each enabled subsection under "effects" into a JoinEffect keyed by its
 * lowercased section name. Each entry's display fields come straight from config, and its
 * EffectAction is built by EffectFactory. load() rebuilds the whole map, so lookups through get,
 * all and byCategory reflect the latest load.
 */
package dev.solrivia.nuLLStar.effect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads and stores join effects from {@code effects.yml}. */
public final class EffectRegistry {

    private final JavaPlugin plugin;
    private final EffectFactory factory;
    /**
     * LinkedHashMap keeps the order in which effects were loaded, which all() and byCategory
     * return; two keys differing only in case collapse to one id, and the later one wins.
     */
    private final Map<String, JoinEffect> effects = new LinkedHashMap<>();

    public EffectRegistry(JavaPlugin plugin) {
        this.plugin = plugin;
        this.factory = new EffectFactory(plugin.getLogger());
    }

    /** Reloads effects from disk. Safe to call repeatedly (e.g. on reload). */
    public void load() {
        // Clearing first means a missing "effects" section leaves the registry empty rather than
        // keeping effects from a previous load.
        effects.clear();

        File file = new File(plugin.getDataFolder(), "effects.yml");
        if (!file.exists()) {
            // The false argument stops saveResource from replacing an existing file.
            plugin.saveResource("effects.yml", false);
        }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection root = cfg.getConfigurationSection("effects");
        if (root == null) {
            plugin.getLogger().warning("[NuLLStar] No 'effects' section found in effects.yml.");
            return;
        }

        int disabled = 0;
        for (String key : root.getKeys(false)) {
            ConfigurationSection sec = root.getConfigurationSection(key);
            // Non-section values under "effects" are skipped and are not counted as disabled.
            if (sec == null) {
                continue;
            }
            // Effects are on unless "enabled" is explicitly false; disabled ones are only counted
            // for the log line.
            if (!sec.getBoolean("enabled", true)) {
                disabled++;
                continue;
            }
            String id = key.toLowerCase(Locale.ROOT);
            // A RuntimeException from parse drops only this effect; the remaining keys still load.
            try {
                effects.put(id, parse(id, sec));
            } catch (RuntimeException e) {
                plugin.getLogger().warning("[NuLLStar] Failed to load effect '" + key + "': " + e.getMessage());
            }
        }
        plugin.getLogger().info("[NuLLStar] Loaded " + effects.size() + " join effect(s)"
                + (disabled > 0 ? " (" + disabled + " disabled)." : "."));
    }

    private JoinEffect parse(String id, ConfigurationSection sec) {
        Category category = Category.from(sec.getString("category", "BASIC"));
        // Default node is derived from the id, e.g. key "Fire" gives id "fire" and permission
        // "nstar.effect.fire".
        String permission = sec.getString("permission", "nstar.effect." + id);
        // Unrecognised material names fall back to NETHER_STAR instead of failing the effect.
        Material icon = Material.matchMaterial(sec.getString("icon", "NETHER_STAR"));
        if (icon == null) {
            icon = Material.NETHER_STAR;
        }
        String name = sec.getString("name", id);
        List<String> lore = sec.getStringList("lore");
        String joinMessage = sec.getString("join-message");
        EffectAction action = factory.build(id, sec);
        return new JoinEffect(id, category, permission, icon, name, lore, joinMessage, action);
    }

    /** @return the effect with the given id (case-insensitive), or {@code null} if it is absent. */
    public JoinEffect get(String id) {
        // Lowercasing matches how keys were stored, so "FIRE" and "fire" find the same effect; a
        // null id skips the lookup.
        return id == null ? null : effects.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<JoinEffect> all() {
        // This is the map's live values view, so its contents change when load() runs again.
        return effects.values();
    }

    public List<JoinEffect> byCategory(Category category) {
        List<JoinEffect> out = new ArrayList<>();
        for (JoinEffect effect : effects.values()) {
            if (effect.category() == category) {
                out.add(effect);
            }
        }
        return out;
    }
}
