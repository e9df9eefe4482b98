package dev.solrivia.nuLLStar.hook;

import dev.solrivia.nuLLStar.NuLLStar;
import dev.solrivia.nuLLStar.effect.JoinEffect;
import dev.solrivia.nuLLStar.util.Text;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion exposing the player's current effect.
 *
 * <ul>
 *   <li>{@code %nstar_effect%} – the effect id, or the configured "no effect" text.</li>
 *   <li>{@code %nstar_effect_name%} – the effect's display name, or the configured "no effect" text.</li>
 *   <li>{@code %nstar_effect_permission%} – the effect's permission node, or empty.</li>
 *   <li>{@code %nstar_has_effect%} – the configured true/false text.</li>
 * </ul>
 */
public final class NuLLStarExpansion extends PlaceholderExpansion {

    private final NuLLStar plugin;

    public NuLLStarExpansion(NuLLStar plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "nstar";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) {
            // Returns empty text instead of null, so a placeholder requested without a player
            // resolves to blank instead of staying raw.
            return "";
        }
        String selectedId = plugin.playerData().getSelected(player.getUniqueId());
        // get() returns null for a null id. So having no selection and selecting an effect that
        // has since been removed or disabled both read as no effect.
        JoinEffect effect = plugin.registry().get(selectedId);

        // Params are lower-cased, so %nstar_EFFECT% matches as well.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "effect" -> effect != null ? effect.id() : Text.toLegacy(plugin.messages().get("placeholders.no-effect"));
            case "effect_name" -> effect != null
                    ? Text.toLegacy(Text.parse(effect.name()))
                    : Text.toLegacy(plugin.messages().get("placeholders.no-effect"));
            case "effect_permission" -> effect != null ? effect.permission() : "";
            case "has_effect" -> effect != null
                    ? Text.toLegacy(plugin.messages().get("placeholders.has-effect-true"))
                    : Text.toLegacy(plugin.messages().get("placeholders.has-effect-false"));
            default -> null; // unknown placeholder -> remain unparsed
        };
    }
}
