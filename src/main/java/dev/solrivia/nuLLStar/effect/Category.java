package dev.solrivia.nuLLStar.effect;

import java.util.Locale;

/**
 * High-level grouping for effects, each gated behind its own permission.
 */
public enum Category {

    BASIC,

    SPECIAL,

    ADMINISTRATIVE;

    /** Config/serialization id, e.g. {@code special}. */
    public String id() {
        // The id is the lower-cased constant name, so renaming a constant changes its config id
        // and its permission node.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Permission node gating this category, e.g. {@code nstar.category.special}. */
    public String permission() {
        return "nstar.category." + id();
    }

    /** Parses a category id (case-insensitive). Null or unknown values fall back to {@link #BASIC}. */
    public static Category from(String raw) {
        if (raw == null) {
            return BASIC;
        }
        try {
            // Trimming and upper-casing let " Special " match SPECIAL.
            return Category.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return BASIC;
        }
    }
}
