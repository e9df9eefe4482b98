// Stand-in for Bukkit's CommandMap: registers commands under their name, aliases and fallback prefix.
package org.bukkit.command;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CommandMap {

    private final Map<String, Command> known = new TreeMap<>();

    /**
     * Registers the command as name and prefix:name, and likewise each alias; a label another
     * command holds keeps its owner. Returns whether the plain name was free.
     */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean named = register(prefix, command.getName(), command);
        for (String alias : command.getAliases()) {
            register(prefix, alias, command);
        }
        return named;
    }

    private boolean register(String prefix, String label, Command command) {
        String key = label.toLowerCase(Locale.ROOT).trim();
        known.putIfAbsent(prefix + ":" + key, command);
        return known.putIfAbsent(key, command) == null;
    }

    public Command getCommand(String label) {
        return known.get(label.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line without its slash; false when no command has that label. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Completions of the last word of a command line; a trailing space completes an empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = getCommand(parts[0]);
        if (parts.length == 1) {
            return known.keySet().stream().filter(label -> label.startsWith(parts[0].toLowerCase(Locale.ROOT))).toList();
        }
        return command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
