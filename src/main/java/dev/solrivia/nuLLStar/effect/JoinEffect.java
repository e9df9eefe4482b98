package dev.solrivia.nuLLStar.effect;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * A join effect loaded from {@code effects.yml}: its permission, category, menu appearance,
 * optional custom join message, and the {@link EffectAction} that drives its visual.
 */
public final class JoinEffect {

    private final String id;
    private final Category category;
    private final String permission;
    private final Material icon;
    private final String name;
    private final List<String> lore;
    /**
     * Null when the entry has no join-message key.
     */
    private final String joinMessage;
    private final EffectAction action;

    public JoinEffect(String id, Category category, String permission, Material icon, String name,
            List<String> lore, String joinMessage, EffectAction action) {
        this.id = id;
        this.category = category;
        this.permission = permission;
        this.icon = icon;
        this.name = name;
        this.lore = lore;
        this.joinMessage = joinMessage;
        this.action = action;
    }

    public String id() {
        return id;
    }

    public Category category() {
        return category;
    }

    public String permission() {
        return permission;
    }

    public Material icon() {
        return icon;
    }

    public String name() {
        return name;
    }

    public List<String> lore() {
        return lore;
    }

    public String joinMessage() {
        return joinMessage;
    }

    /**
     * @return whether the player may use this effect: allowed when they hold the effect's own permission
     *     node or their category's umbrella permission; an effect with no permission node is open to all
     */
    public boolean hasPermission(Player player) {
        // An empty string opens the effect to everyone, the same as no node at all.
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        // Holding either node is enough; the category's umbrella node only widens access.
        return player.hasPermission(permission) || player.hasPermission(category.permission());
    }

    public void play(Plugin plugin, Player player) {
        action.play(plugin, player);
    }
}
