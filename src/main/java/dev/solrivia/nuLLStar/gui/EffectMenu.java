/*
 * Builds the chest inventories players pick join effects from: a main view with one icon per
 * category, and a paged view of one category's effects. Each open call makes an EffectMenuHolder,
 * creates the inventory with it, then hands the inventory back to the holder, so the holder
 * records which view, category and page is showing. Every slot, icon, name and title is read from
 * plugin.messages() on each call, with a built-in default, so the next menu opened picks up a
 * changed language file. The public slot getters and effectAt repeat the same lookups, which lets
 * other code map a clicked slot back to what was drawn.
 */
package dev.solrivia.nuLLStar.gui;

import dev.solrivia.nuLLStar.NuLLStar;
import dev.solrivia.nuLLStar.config.Messages;
import dev.solrivia.nuLLStar.effect.Category;
import dev.solrivia.nuLLStar.effect.JoinEffect;
import dev.solrivia.nuLLStar.util.Text;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the chest menus: the main menu with one item per {@link Category}, and a category's effects a
 * page at a time. Layout and texts come from the {@code menu} section of the language file, each with a
 * default here for a missing key. {@link MenuListener} handles the clicks.
 */
public final class EffectMenu {

    /**
     * Fourteen slots: the inner seven of the second and third rows of a 9-wide grid. This leaves
     * the border and the fourth row free for the default buttons at 27, 30, 31 and 32.
     */
    private static final List<Integer> DEFAULT_EFFECT_SLOTS =
            List.of(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25);

    private final NuLLStar plugin;

    public EffectMenu(NuLLStar plugin) {
        this.plugin = plugin;
    }

    public void openMain(Player player) {
        Messages messages = plugin.messages();
        // The main view has no category and sits at page 0. The holder is built before the
        // inventory, so setInventory links the two afterwards.
        EffectMenuHolder holder = new EffectMenuHolder(EffectMenuHolder.Type.MAIN, null, 0);
        // Rows times 9 gives the size, so the default of 3 rows makes a 27-slot chest.
        Inventory inventory = Bukkit.createInventory(holder, messages.getInt("menu.main.rows", 3) * 9,
                messages.legacyString("menu.main.title", "<dark_purple>NuLLStar</dark_purple> <dark_gray>join effects"));
        holder.setInventory(inventory);
        for (Category category : Category.values()) {
            // With no configured slot, categories land at 11, 13, 15 and so on (11 + 2 * ordinal).
            // With no configured icon, they show a nether star.
            inventory.setItem(mainCategorySlot(category),
                    item(icon("menu.main.icons." + category.id(), "NETHER_STAR"), categoryName(category), List.of()));
        }
        player.openInventory(inventory);
    }

    /** Opens the page of the category, clamped to the pages that exist. */
    public void openCategory(Player player, Category category, int page) {
        Messages messages = plugin.messages();
        List<JoinEffect> effects = plugin.registry().byCategory(category);
        List<Integer> slots = effectSlots();
        // An empty category still has one (empty) page.
        int pages = Math.max(1, (effects.size() + slots.size() - 1) / slots.size());
        // An out-of-range request lands on a real page: page -1 opens 0, and page 5 of 2 opens 1.
        // The clamped value is what the holder stores.
        int shown = Math.max(0, Math.min(page, pages - 1));

        EffectMenuHolder holder = new EffectMenuHolder(EffectMenuHolder.Type.CATEGORY, category, shown);
        // Placeholders are replaced after legacyString, so the category name put in is already in
        // section-code form. The page is shown 1-based.
        String title = messages.legacyString("menu.category.title", "%category% <dark_gray>%page%/%pages%")
                .replace("%category%", categoryName(category))
                .replace("%page%", String.valueOf(shown + 1))
                .replace("%pages%", String.valueOf(pages));
        Inventory inventory = Bukkit.createInventory(holder, messages.getInt("menu.category.rows", 4) * 9, title);
        holder.setInventory(inventory);

        // If this is null, equalsIgnoreCase returns false for every effect, so none is marked
        // Selected.
        String selected = plugin.playerData().getSelected(player.getUniqueId());
        // Index of this page's first effect. The loop stops at whichever runs out first: page 1 of
        // 15 effects starts at 14 and fills only slot 10.
        int first = shown * slots.size();
        for (int i = 0; i < slots.size() && first + i < effects.size(); i++) {
            JoinEffect effect = effects.get(first + i);
            List<String> lore = new ArrayList<>();
            // Lore lines are MiniMessage and are converted to legacy strings for ItemMeta. The
            // status line always comes last.
            effect.lore().forEach(line -> lore.add(Text.toLegacy(Text.parse(line))));
            lore.add(status(player, effect, selected));
            inventory.setItem(slots.get(i), item(effect.icon(), Text.toLegacy(Text.parse(effect.name())), lore));
        }

        // Buttons are drawn after the effects, so a configured slot that overlaps an effect slot
        // shows the button.
        button(inventory, "back", backSlot(), "ARROW", "<gray>Back");
        button(inventory, "disable", disableSlot(), "BARRIER", "<red>Disable my effect");
        if (shown > 0) {
            button(inventory, "previous", prevSlot(), "SPECTRAL_ARROW", "<yellow>Previous page");
        }
        // Next appears only when effects remain past this page: with 15 effects, page 0 checks 14
        // < 15 (shown) and page 1 checks 28 < 15 (hidden).
        if (first + slots.size() < effects.size()) {
            button(inventory, "next", nextSlot(), "SPECTRAL_ARROW", "<yellow>Next page");
        }
        player.openInventory(inventory);
    }

    private String status(Player player, JoinEffect effect, String selected) {
        // Being selected is checked before permission, so a selected effect reads Selected even
        // when the player could no longer pick it.
        if (effect.id().equalsIgnoreCase(selected)) {
            return plugin.messages().legacyString("menu.status.selected", "<green>Selected");
        }
        return effect.hasPermission(player)
                ? plugin.messages().legacyString("menu.status.available", "<yellow>Click to select")
                : plugin.messages().legacyString("menu.status.locked", "<red>Locked");
    }

    private String categoryName(Category category) {
        // A category without a configured name shows its raw id.
        return plugin.messages().legacyString("menu.main.names." + category.id(), category.id());
    }

    /**
     * Icon and name are both read under menu.buttons.<key>. Callers pass the slot from the
     * matching getter, so the slot used for drawing is the same one clicks are checked against.
     */
    private void button(Inventory inventory, String key, int slot, String icon, String name) {
        inventory.setItem(slot, item(icon("menu.buttons." + key + ".icon", icon),
                plugin.messages().legacyString("menu.buttons." + key + ".name", name), List.of()));
    }

    /** The material named at path; an unknown name shows a nether star rather than breaking the menu. */
    private Material icon(String path, String def) {
        // The configured name, or the default when none is set, goes through matchMaterial, which
        // returns null for an unknown name.
        Material type = Material.matchMaterial(plugin.messages().getString(path, def));
        return type != null ? type : Material.NETHER_STAR;
    }

    private ItemStack item(Material type, String name, List<String> lore) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private List<Integer> effectSlots() {
        return plugin.messages().getIntList("menu.category.effect-slots", DEFAULT_EFFECT_SLOTS);
    }

    public int mainCategorySlot(Category category) {
        // This must match the default used when drawing the main menu, since both read this same
        // key.
        return plugin.messages().getInt("menu.main.slots." + category.id(), 11 + 2 * category.ordinal());
    }

    public int backSlot() {
        return plugin.messages().getInt("menu.buttons.back.slot", 27);
    }

    public int prevSlot() {
        return plugin.messages().getInt("menu.buttons.previous.slot", 30);
    }

    public int nextSlot() {
        return plugin.messages().getInt("menu.buttons.next.slot", 32);
    }

    public int disableSlot() {
        return plugin.messages().getInt("menu.buttons.disable.slot", 31);
    }

    /** The effect shown at that slot of that page, or null for any other slot. */
    public JoinEffect effectAt(Category category, int page, int slot) {
        // A slot that is not an effect slot gives index -1, which the final check rejects.
        List<Integer> slots = effectSlots();
        int index = slots.indexOf(slot);
        List<JoinEffect> effects = plugin.registry().byCategory(category);
        // The same arithmetic as openCategory: page 1, slot 10 gives index 0 and 1 * 14 + 0 = 14.
        // The page is not clamped here, so it relies on the page stored in the holder. Slots past
        // the last effect give null.
        int at = page * slots.size() + index;
        return index >= 0 && at >= 0 && at < effects.size() ? effects.get(at) : null;
    }
}
