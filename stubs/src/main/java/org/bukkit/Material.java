// Stand-in for Bukkit's Material: the names NuLLStar and its shipped files use.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    NETHER_STAR(false), COAL_BLOCK(true), MAGMA_BLOCK(true), TNT(true), BLAZE_POWDER(false),
    FIREWORK_ROCKET(false), LIGHTNING_ROD(true), REDSTONE(false), ENDER_PEARL(false), END_ROD(true),
    FEATHER(false), GOLD_INGOT(false), GLOWSTONE_DUST(false), HEART_OF_THE_SEA(false), BEACON(true),
    FIRE_CHARGE(false), ELYTRA(false), CLOUD_SPAWN_EGG(false), AMETHYST_SHARD(false), SLIME_BALL(false),
    LAPIS_LAZULI(false), EMERALD(false), DIAMOND(false), ARROW(false), BARRIER(false), BOOK(false),
    CHEST(true), LIME_DYE(false), GRAY_DYE(false), PAPER(false), SPECTRAL_ARROW(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    /** Finds a material by name, ignoring case and a "minecraft:" namespace; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        // Bukkit also collapses runs of whitespace to one underscore and strips non-word
        // characters; this stub only maps single spaces and keeps the rest.
        String key = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isBlock() {
        return block;
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException(this + " is not a block");
        }
        return new BlockData(this);
    }
}
