// Stand-in for Bukkit's ConfigurationSection (an interface there): a section of a configuration,
// addressed by '.' paths. Only the members NuLLStar calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final MemoryConfiguration root;
    private final String fullPath;

    ConfigurationSection(MemoryConfiguration root, String fullPath) {
        this.root = root == null ? (MemoryConfiguration) this : root;
        this.fullPath = fullPath;
    }

    /** Value at path, or def when the path is missing; the defaults are not consulted. */
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = values.get(path);
            return value == null ? def : value;
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    /** Value at path, falling back to the root's defaults at the same full path. */
    public Object get(String path) {
        MemoryConfiguration defaults = root.getDefaults();
        Object def = defaults == null || defaults == this ? null : defaults.get(childPath(path), null);
        return get(path, def);
    }

    /** Sets the value at path, making the sections on the way; a map becomes a section, null removes. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            if (!(values.get(key) instanceof ConfigurationSection)) {
                values.put(key, new ConfigurationSection(root, childPath(key)));
            }
            ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
        } else if (value instanceof Map<?, ?> map) {
            // A map becomes a section here, while Bukkit's set stores the map itself and only
            // createSection turns a map into a section.
            ConfigurationSection section = new ConfigurationSection(root, childPath(path));
            map.forEach((k, v) -> section.set(String.valueOf(k), v));
            values.put(path, section);
        } else if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        set(path, map);
        return (ConfigurationSection) get(path, null);
    }

    private String childPath(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    /**
     * The deep flag is ignored and only this section's own keys come back, where Bukkit with deep
     * true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    /**
     * Ignores deep as getKeys does, giving only this section's own entries.
     */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(values);
    }

    /** The section at path, or the defaults' section there when the path is missing. */
    public ConfigurationSection getConfigurationSection(String path) {
        // A missing path yields the defaults' own section object, where Bukkit instead creates a
        // new section at that path in this configuration.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Number n) {
                    out.add(n.intValue());
                } else if (o instanceof String s) {
                    try {
                        out.add(Integer.valueOf(s.trim()));
                    } catch (NumberFormatException ignored) {
                        // Not a number: left out, as Bukkit does.
                    }
                }
            }
        }
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> map) {
                    out.add(map);
                }
            }
        }
        return out;
    }
}
