/*
 * Handles the nstar command: execute dispatches on the lowercased first argument to the menu,
 * clear, info, reload and admin handlers, and tabComplete suggests subcommands according to the
 * sender's permissions. A player's own clear goes through the plugin's cooldown check and then
 * marks a new cooldown. The admin path sets or clears another online player's selection without
 * reading or marking any cooldown. Every reply is a Messages key with its placeholder pairs filled
 * in.
 */
package dev.solrivia.nuLLStar.command;

import dev.solrivia.nuLLStar.NuLLStar;
import dev.solrivia.nuLLStar.effect.JoinEffect;
import dev.solrivia.nuLLStar.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@code /nstar}.
 *
 * <ul>
 *   <li>{@code /nstar} - opens the menu.</li>
 *   <li>{@code /nstar reload} - reloads config and language (admins).</li>
 *   <li>{@code /nstar version} - plugin version.</li>
 *   <li>{@code /nstar help} - this command's help.</li>
 *   <li>{@code /nstar discord} - Discord invite link.</li>
 *   <li>{@code /nstar off} - disable your effect (subject to the change cooldown).</li>
 *   <li>{@code /nstar admin on|off <player> [effect]} - admin force-set/clear (no delay).</li>
 * </ul>
 */
public final class NuLLStarCommand extends Command {

    private final NuLLStar plugin;

    public NuLLStarCommand(NuLLStar plugin, List<String> aliases) {
        // The primary label is fixed here, while the aliases come from config at construction
        // time.
        super("nstar");
        this.plugin = plugin;
        setDescription("NuLLStar join effects");
        setAliases(aliases);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
        // A bare command behaves the same as the menu subcommand.
        if (args.length == 0) {
            openMenu(sender);
            return true;
        }
        // Locale.ROOT makes the match independent of the server locale, so RELOAD and reload both
        // work.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "menu", "gui" -> openMenu(sender);
            case "off", "clear", "none" -> clear(sender);
            case "discord" -> sender.sendMessage(plugin.messages().get("discord"));
            case "version", "ver" -> sender.sendMessage(
                    plugin.messages().get("version-info", "%version%", plugin.getPluginMeta().getVersion()));
            case "help" -> {
                for (Component line : plugin.messages().getList("help")) {
                    sender.sendMessage(line);
                }
            }
            case "reload" -> reload(sender);
            case "admin" -> admin(sender, args);
            default -> sender.sendMessage(plugin.messages().get("unknown-command"));
        }
        // Always returning true means Bukkit never prints its own usage text; unrecognised input
        // is answered with the unknown-command message instead.
        return true;
    }

    private void openMenu(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("nstar.use")) {
                player.sendMessage(plugin.messages().get("no-permission"));
                return;
            }
            plugin.menu().openMain(player);
        } else {
            sender.sendMessage(plugin.messages().get("players-only"));
        }
    }

    private void clear(CommandSender sender) {
        if (sender instanceof Player player) {
            // The selection is checked before the cooldown, so a player with nothing selected gets
            // the no-selection message and spends no cooldown.
            if (plugin.playerData().getSelected(player.getUniqueId()) == null) {
                player.sendMessage(plugin.messages().get("effect-no-selection"));
                return;
            }
            // /nstar off is subject to the change cooldown.
            long remaining = plugin.cooldownRemaining(player);
            // For example, with 90 seconds left the message receives 90 for %seconds% and the
            // TimeFormat rendering of 90 for %time%.
            if (remaining > 0) {
                player.sendMessage(plugin.messages().get("effect-cooldown",
                        "%seconds%", String.valueOf(remaining),
                        "%time%", TimeFormat.format(remaining)));
                return;
            }
            // The selection is cleared before the cooldown is marked, so a cooldown starts only
            // after a change has actually happened.
            plugin.playerData().clear(player.getUniqueId());
            plugin.markCooldown(player);
            player.sendMessage(plugin.messages().get("effect-cleared"));
        } else {
            sender.sendMessage(plugin.messages().get("players-only"));
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("nstar.admin")) {
            sender.sendMessage(plugin.messages().get("no-permission"));
            return;
        }
        plugin.reloadAll();
        sender.sendMessage(plugin.messages().get("reload-success"));
        // Aliases are registered once at startup; warn the admin that an alias edit needs a restart.
        sender.sendMessage(plugin.messages().get("reload-aliases-note"));
    }

    /** {@code /nstar admin on|off <player> [effect]} - staff force-set/clear, exempt from the delay. */
    private void admin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("nstar.admin")) {
            sender.sendMessage(plugin.messages().get("no-permission"));
            return;
        }
        // Both actions need an action word and a player name; on also needs an effect id, which
        // adminOn checks.
        if (args.length < 3) {
            plugin.messages().getList("admin.usage").forEach(sender::sendMessage);
            return;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        // getPlayerExact needs the full name of an online player, so offline players cannot be
        // targeted.
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            sender.sendMessage(plugin.messages().get("admin.player-not-found", "%player%", args[2]));
            return;
        }

        // The player is looked up before the action is checked, so an unknown player is reported
        // even when the action word is also wrong.
        switch (action) {
            case "off" -> adminOff(sender, target);
            case "on" -> adminOn(sender, target, args);
            default -> plugin.messages().getList("admin.usage").forEach(sender::sendMessage);
        }
    }

    private void adminOff(CommandSender sender, Player target) {
        if (plugin.playerData().getSelected(target.getUniqueId()) == null) {
            sender.sendMessage(plugin.messages().get("admin.target-no-effect", "%player%", target.getName()));
            return;
        }
        plugin.playerData().clear(target.getUniqueId());
        sender.sendMessage(plugin.messages().get("admin.off-success", "%player%", target.getName()));
        target.sendMessage(plugin.messages().get("admin.off-target"));
    }

    private void adminOn(CommandSender sender, Player target, String[] args) {
        if (args.length < 4) {
            plugin.messages().getList("admin.usage").forEach(sender::sendMessage);
            return;
        }
        JoinEffect effect = plugin.registry().get(args[3]);
        if (effect == null) {
            sender.sendMessage(plugin.messages().get("admin.unknown-effect", "%effect%", args[3]));
            return;
        }
        // The stored value is the effect's id, while the messages show its display name.
        plugin.playerData().setSelected(target.getUniqueId(), effect.id(), true);
        sender.sendMessage(plugin.messages().get("admin.on-success",
                "%player%", target.getName(), "%effect%", effect.name()));
        target.sendMessage(plugin.messages().get("admin.on-target", "%effect%", effect.name()));
        // Plays the effect on the target straight away rather than waiting for the next join.
        effect.play(plugin, target);
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias,
                                             @NotNull String[] args) {
        if (args.length == 1) {
            // discord, version and help have no permission check in execute, so they are always
            // suggested.
            List<String> subs = new ArrayList<>(List.of("discord", "version", "help"));
            if (sender.hasPermission("nstar.use")) {
                subs.add("menu");
                subs.add("off");
            }
            if (sender.hasPermission("nstar.admin")) {
                subs.add("reload");
                subs.add("admin");
            }
            return filter(subs, args[0]);
        }
        // Only admin gets completions past the first argument, and only for senders who could run
        // it.
        if (args[0].equalsIgnoreCase("admin") && sender.hasPermission("nstar.admin")) {
            if (args.length == 2) {
                return filter(List.of("on", "off"), args[1]);
            }
            if (args.length == 3) {
                List<String> names = new ArrayList<>();
                // Only online players are suggested, which matches the getPlayerExact lookup in
                // admin.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    names.add(online.getName());
                }
                return filter(names, args[2]);
            }
            // An effect id is completed only after on, because off takes no fourth argument.
            if (args.length == 4 && args[1].equalsIgnoreCase("on")) {
                List<String> ids = new ArrayList<>();
                plugin.registry().all().forEach(effect -> ids.add(effect.id()));
                return filter(ids, args[3]);
            }
        }
        return List.of();
    }

    /**
     * This is a case-insensitive prefix match that returns options in their original case and
     * order; an empty typed string keeps every option, and typing Re yields reload.
     */
    private List<String> filter(List<String> options, String typed) {
        String prefix = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                out.add(option);
            }
        }
        return out;
    }
}
