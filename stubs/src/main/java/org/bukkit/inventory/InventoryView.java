// Stand-in for Bukkit's InventoryView: the open inventory above the player's own.
package org.bukkit.inventory;

public record InventoryView(Inventory getTopInventory, Inventory getBottomInventory) {
}
