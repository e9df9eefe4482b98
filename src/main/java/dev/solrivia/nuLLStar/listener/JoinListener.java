package dev.solrivia.nuLLStar.listener;

import dev.solrivia.nuLLStar.NuLLStar;
import dev.solrivia.nuLLStar.effect.JoinEffect;
import dev.solrivia.nuLLStar.util.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles the join flow: optionally replaces the vanilla join message with a configurable one, plays the
 * player's selected effect after a short delay, and tells admins about available updates. The visual
 * itself is produced by the effect's {@code EffectAction}; this listener only orchestrates the join moment.
 */
public final class JoinListener implements Listener {

    private final NuLLStar plugin;

    public JoinListener(NuLLStar plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();

        // Suppress the vanilla "<player> joined the game" message; we send our own configurable one.
        boolean joinMessages = plugin.getConfig().getBoolean("join-messages.enabled", true);
        if (joinMessages && plugin.getConfig().getBoolean("join-messages.override-vanilla", true)) {
            // The vanilla message is removed only when the custom message is enabled; turning join
            // messages off keeps vanilla.
            event.joinMessage(null);
        }

        // Negative values are clamped to 0. The default of 15 ticks is 0.75 s at 20 ticks per
        // second.
        final int delay = Math.max(0, plugin.getConfig().getInt("effects.play-delay-ticks", 15));
        // Everything below waits for the stored selection, so the delay counts from when the data
        // arrives, not from the join itself.
        plugin.playerData().load(player.getUniqueId(), selected -> {
            JoinEffect effect = selected == null ? null : plugin.registry().get(selected.effectId());
            // A forced selection plays even when the player lacks the effect's permission.
            boolean forced = selected != null && selected.forced();

            // Join message first, then the visual effect after the configured delay.
            if (joinMessages) {
                broadcastJoinMessage(player, effect);
            }
            // A selection whose permission was lost is kept but not played.
            if (effect != null && (forced || effect.hasPermission(player))) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        effect.play(plugin, player);
                    }
                }, delay);
            }
            // The update notice is sent whether or not an effect plays.
            notifyUpdate(player);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Releases the player's loaded data when they leave.
        plugin.playerData().unload(event.getPlayer().getUniqueId());
    }

    private void broadcastJoinMessage(Player player, JoinEffect effect) {
        String raw = effect != null ? effect.joinMessage() : null;
        // A missing or blank custom message falls back to the default template.
        if (raw == null || raw.isBlank()) {
            plugin.getServer().broadcast(plugin.messages().get("join-message-default", "%player%", player.getName()));
            return;
        }
        String prefix = plugin.messages().getString("prefix", "");
        // %prefix% is replaced first, so a %player% inside the prefix also becomes the name.
        String message = raw.replace("%prefix%", prefix).replace("%player%", player.getName());
        plugin.getServer().broadcast(Text.parse(message));
    }

    private void notifyUpdate(Player player) {
        if (!plugin.getConfig().getBoolean("update-checker.notify-admins", true)) {
            return;
        }
        if (!player.hasPermission("nstar.admin")) {
            return;
        }
        String latest = plugin.updateChecker().latestVersion();
        // Null means no newer version is known, so nothing is sent.
        if (latest == null) {
            return;
        }
        String current = plugin.getPluginMeta().getVersion();
        String url = plugin.updateChecker().downloadUrl();
        plugin.messages().getList("update-available",
                        "%latest%", latest, "%current%", current, "%url%", url)
                .forEach(player::sendMessage);
    }
}
