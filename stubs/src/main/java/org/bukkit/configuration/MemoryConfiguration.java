// Stand-in for Bukkit's MemoryConfiguration: a root section in memory with optional defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends ConfigurationSection {

    private MemoryConfiguration defaults;

    public MemoryConfiguration() {
        super(null, "");
    }

    /** Values that get(path) falls back to; get(path, def) keeps returning def. */
    public void setDefaults(MemoryConfiguration defaults) {
        this.defaults = defaults;
    }

    public MemoryConfiguration getDefaults() {
        return defaults;
    }
}
