package dev.solrivia.nuLLStar.effect;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The actual visual/behaviour of an effect for a single player.
 */
@FunctionalInterface
public interface EffectAction {

    /**
     * Plays this effect for the player.
     *
     * @param plugin the owning plugin
     * @param player the player the effect is being played on
     */
    void play(Plugin plugin, Player player);
}
