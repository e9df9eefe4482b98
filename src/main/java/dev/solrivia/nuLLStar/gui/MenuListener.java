/*
 * Guards the effect menus and turns clicks into navigation, selection or clearing. Any click while
 * a menu whose holder is an EffectMenuHolder is open is cancelled. Only player clicks in the top
 * inventory are then routed by menu type. Selecting or clearing first rejects invalid requests,
 * then checks the cooldown, then updates player data and marks a new cooldown. Menus are always
 * reopened through the scheduler rather than inside the click event.
 */
package dev.solrivia.nuLLStar.gui;

import dev.solrivia.nuLLStar.NuLLStar;
import dev.solrivia.nuLLStar.effect.Category;
import dev.solrivia.nuLLStar.effect.JoinEffect;
import dev.solrivia.nuLLStar.util.TimeFormat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Routes inventory clicks on the nuLLStar menus so the menu slots can never be moved or taken. */
public final class MenuListener implements Listener {

    private final NuLLStar plugin;
    private final EffectMenu menu;

    public MenuListener(NuLLStar plugin, EffectMenu menu) {
        this.plugin = plugin;
        this.menu = menu;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof EffectMenuHolder holder)) {
            return;
        }
        // Cancelling before the top-inventory check also blocks clicks in the player's own
        // inventory, so shift-clicks cannot push items into the menu.
        event.setCancelled(true);
        // Only react to clicks made inside the menu itself, not the player's own inventory below it.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Because the clicked inventory is the top one, the raw slot equals the menu slot index.
        int slot = event.getRawSlot();
        if (holder.type() == EffectMenuHolder.Type.MAIN) {
            handleMain(player, slot);
        } else {
            handleCategory(player, holder, slot);
        }
    }

    private void handleMain(Player player, int slot) {
        // The first category whose slot matches wins; a slot matching none is ignored.
        for (Category category : Category.values()) {
            if (slot == menu.mainCategorySlot(category)) {
                reopenCategory(player, category, 0);
                return;
            }
        }
    }

    private void handleCategory(Player player, EffectMenuHolder holder, int slot) {
        Category category = holder.category();
        int page = holder.page();
        if (slot == menu.backSlot()) {
            // Opened on the next tick for the same reason as in reopenCategory.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    menu.openMain(player);
                }
            });
            return;
        }
        // The control slots are checked before effects, so any slot shared with an effect position
        // acts as a control.
        if (slot == menu.prevSlot()) {
            reopenCategory(player, category, page - 1);
            return;
        }
        if (slot == menu.nextSlot()) {
            reopenCategory(player, category, page + 1);
            return;
        }
        if (slot == menu.disableSlot()) {
            disable(player, category, page);
            return;
        }
        // Empty or unused slots give null and do nothing.
        JoinEffect effect = menu.effectAt(category, page, slot);
        if (effect != null) {
            select(player, effect, category, page);
        }
    }

    private void select(Player player, JoinEffect effect, Category category, int page) {
        // The permission and already-selected checks run before the cooldown, so those clicks
        // never show the cooldown message and never start a cooldown.
        if (!effect.hasPermission(player)) {
            player.sendMessage(plugin.messages().get("no-permission-effect", "%permission%", effect.permission()));
            return;
        }
        String current = plugin.playerData().getSelected(player.getUniqueId());
        // equalsIgnoreCase with a null current selection is false, so a player with no effect can
        // select any permitted one.
        if (effect.id().equalsIgnoreCase(current)) {
            player.sendMessage(plugin.messages().get("effect-already-selected"));
            return;
        }
        if (onCooldown(player)) {
            return;
        }
        plugin.playerData().setSelected(player.getUniqueId(), effect.id(), false);
        plugin.markCooldown(player);
        player.sendMessage(plugin.messages().get("effect-selected", "%effect%", effect.name()));
        // Preview is on by default when the key is missing from config.
        if (plugin.getConfig().getBoolean("effects.preview-on-select", true)) {
            effect.play(plugin, player);
        }
        reopenCategory(player, category, page);
    }

    private void disable(Player player, Category category, int page) {
        // With nothing selected, the player gets a message and no cooldown is started.
        if (plugin.playerData().getSelected(player.getUniqueId()) == null) {
            player.sendMessage(plugin.messages().get("effect-no-selection"));
            return;
        }
        if (onCooldown(player)) {
            return;
        }
        plugin.playerData().clear(player.getUniqueId());
        plugin.markCooldown(player);
        player.sendMessage(plugin.messages().get("effect-cleared"));
        reopenCategory(player, category, page);
    }

    /** @return whether the player is still on cooldown, telling them the remaining time if so */
    private boolean onCooldown(Player player) {
        // The same remaining value fills both the raw "%seconds%" placeholder and the formatted
        // "%time%" one.
        long remaining = plugin.cooldownRemaining(player);
        if (remaining <= 0) {
            return false;
        }
        player.sendMessage(plugin.messages().get("effect-cooldown",
                "%seconds%", String.valueOf(remaining), "%time%", TimeFormat.format(remaining)));
        return true;
    }

    private void reopenCategory(Player player, Category category, int page) {
        // Opening another inventory from inside an InventoryClickEvent is discouraged by Bukkit,
        // so the open waits for the next tick. The isOnline check covers a player who left in the
        // meantime.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                menu.openCategory(player, category, page);
            }
        });
    }
}
