package dev.solrivia.nuLLStar.gui;

import dev.solrivia.nuLLStar.effect.Category;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marks a menu inventory so {@link MenuListener} can identify which menu (and which page/category) was
 * clicked. It carries the menu type, the category (category menus only), and the page.
 */
public final class EffectMenuHolder implements InventoryHolder {

    /** The kind of menu this inventory represents. */
    public enum Type {
        MAIN,
        CATEGORY
    }

    private final Type type;
    private final Category category;
    private final int page;
    /**
     * Set after construction because the inventory is created with this holder as its owner.
     * getInventory returns null until then.
     */
    private Inventory inventory;

    public EffectMenuHolder(Type type, Category category, int page) {
        this.type = type;
        this.category = category;
        this.page = page;
    }

    /**
     * Package-private so only classes in the gui package can attach the inventory.
     */
    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /** @return the kind of menu this inventory is */
    public Type type() {
        return type;
    }

    /** @return the category shown, or {@code null} for the main menu */
    public Category category() {
        return category;
    }

    /** @return the zero-based page number */
    public int page() {
        return page;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
