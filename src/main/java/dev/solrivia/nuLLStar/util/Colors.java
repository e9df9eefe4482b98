package dev.solrivia.nuLLStar.util;

import org.bukkit.Color;

/** Colour helpers for effect settings. */
public final class Colors {

    private Colors() {
    }

    /** Parses {@code #RRGGBB} (the '#' may be left out); null for null or text that is not such a colour. */
    public static Color hex(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.trim().startsWith("#") ? text.trim().substring(1) : text.trim();
        if (digits.length() != 6) {
            return null;
        }
        try {
            return Color.fromRGB(Integer.parseInt(digits, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A fully saturated, full-brightness colour; the hue goes once round the wheel per 1.0 of t. */
    public static Color rainbow(float t) {
        // HSBtoRGB uses only the fractional part of the hue, so t keeps cycling; the alpha byte is dropped.
        return Color.fromRGB(java.awt.Color.HSBtoRGB(t, 1f, 1f) & 0xFFFFFF);
    }
}
