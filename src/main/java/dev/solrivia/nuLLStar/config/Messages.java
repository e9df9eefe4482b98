package dev.solrivia.nuLLStar.config;

import dev.solrivia.nuLLStar.util.Text;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads player-facing messages from a language file - {@code messages_en.yml} (default) or
 * {@code messages_pl.yml} - chosen by the {@code language} key in config.yml.
 *
 * <p>The language file is checked against the bundled English defaults via {@code setDefaults},
 * so when a translation is incomplete or the configured language is unknown, missing lines fall
 * back to English rather than showing a placeholder.</p>
 */
public final class Messages {

    private static final String DEFAULT_LANG = "en";

    private final JavaPlugin plugin;
    private FileConfiguration cfg;
    private String prefix = "";

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)loads the language file selected in config.yml. */
    public void load() {
        // Both bundled language files are saved if missing.
        saveIfMissing("messages_en.yml");
        // Passing false to saveResource means files the admin has edited are never overwritten.
        saveIfMissing("messages_pl.yml");

        // English is the default, and trimming plus lowercasing means " PL" selects messages_pl.yml.
        String lang = plugin.getConfig().getString("language", DEFAULT_LANG).trim().toLowerCase(Locale.ROOT);
        File langFile = new File(plugin.getDataFolder(), "messages_" + lang + ".yml");
        // An unknown language falls back to the English file on disk.
        if (!langFile.exists()) {
            plugin.getLogger().warning("[NuLLStar] Language file messages_" + lang
                    + ".yml not found, falling back to English.");
            langFile = new File(plugin.getDataFolder(), "messages_en.yml");
        }
        cfg = YamlConfiguration.loadConfiguration(langFile);

        // Fall back to the bundled English defaults for any key missing from the chosen file.
        InputStream defaults = plugin.getResource("messages_en.yml");
        // Defaults come from the jar resource, not the disk copy, so keys deleted from the disk
        // file still resolve. Without the resource there are no defaults.
        if (defaults != null) {
            cfg.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }

        // The prefix is read after setDefaults so that it can fall back to the bundled value.
        prefix = Objects.requireNonNullElse(cfg.getString("prefix"), "");
    }

    private void saveIfMissing(String resource) {
        if (!new File(plugin.getDataFolder(), resource).exists()) {
            plugin.saveResource(resource, false);
        }
    }

    /** Raw message with placeholders applied (kept as text). */
    public String raw(String path, String... repl) {
        // A key missing from both the file and the defaults shows as "<missing: path>" rather than
        // null.
        String value = Objects.requireNonNullElse(cfg.getString(path), "<missing: " + path + ">");
        return apply(value, repl);
    }

    /** Parsed component for a single-line message. */
    public Component get(String path, String... repl) {
        return Text.parse(raw(path, repl));
    }

    /** Parsed components for a multi-line message (a single string counts as one line). */
    public List<Component> getList(String path, String... repl) {
        List<Component> out = new ArrayList<>();
        List<String> list = cfg.getStringList(path);
        // getStringList returns empty for a scalar, so a single string is wrapped as one line. An
        // absent key yields an empty list.
        if (list.isEmpty() && cfg.isString(path)) {
            list = List.of(cfg.getString(path, ""));
        }
        for (String line : list) {
            out.add(Text.parse(apply(line, repl)));
        }
        return out;
    }

    public int getInt(String path, int def) {
        return cfg.getInt(path, def);
    }

    public List<Integer> getIntList(String path, List<Integer> def) {
        List<Integer> list = cfg.getIntegerList(path);
        // An empty list, whether the key is absent or holds no integers, returns def.
        return list.isEmpty() ? def : list;
    }

    public boolean getBool(String path, boolean def) {
        return cfg.getBoolean(path, def);
    }

    public String getString(String path, String def) {
        return cfg.getString(path, def);
    }

    /** Legacy colour-code form; falls back if the key is missing. */
    public String legacyString(String path, String fallback) {
        String value = cfg.getString(path);
        return Text.toLegacy(Text.parse(value != null ? value : fallback));
    }

    /** Applies the {@code %prefix%} token plus any alternating key/value replacements. */
    private String apply(String value, String... repl) {
        String result = value.replace("%prefix%", prefix);
        // Pairs are applied in order, and a trailing key without a value is ignored. %prefix% is
        // replaced first, so a replacement value containing %prefix% stays literal.
        for (int i = 0; i + 1 < repl.length; i += 2) {
            result = result.replace(repl[i], repl[i + 1]);
        }
        return result;
    }
}
