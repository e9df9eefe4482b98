// Stand-in for Bukkit's Player (an interface there): an online player of the stand-in server, whose
// messages and opened menus are printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, CommandSender, OfflinePlayer, InventoryHolder {

    private final Server server;
    private final String name;
    private final boolean op;
    private final Location location;
    private final Map<String, Boolean> permissions;
    private final Inventory inventory = new Inventory(this, 36, "Inventory");
    private InventoryView openView;
    private boolean online = true;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
        this.permissions = server.permissionsOf(name);
    }

    @Override
    public String getName() {
        return name;
    }

    /** The offline-mode UUID, so the same name keeps its UUID across restarts. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOp() {
        return op;
    }

    /** A node set on the player wins; else plugin.yml's default for it; else only operators have it. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.permissionDefault(node, op);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Opens the inventory above the player's own and prints it with each item. */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory);
        server.print("[menu " + name + "] " + Server.plainLegacy(top.getTitle()) + " (" + top.getSize() + ")");
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                var meta = top.getItem(slot).getItemMeta();
                StringBuilder line = new StringBuilder("  " + slot + ": " + top.getItem(slot).getType() + " "
                        + Server.plainLegacy(meta.getDisplayName()));
                meta.getLore().forEach(lore -> line.append(" | ").append(Server.plainLegacy(lore)));
                server.print(line.toString());
            }
        }
        return openView;
    }

    /** The open view; with no menu open, the player's own inventory. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(new Inventory(this, 5, "Crafting"), inventory);
    }
}
