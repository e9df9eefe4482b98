package dev.solrivia.nuLLStar.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** MiniMessage text in, components or legacy section-sign strings out. */
public final class Text {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private Text() {
    }

    /** Parses MiniMessage text; null counts as empty so a missing line never throws. */
    public static Component parse(String text) {
        return MINI_MESSAGE.deserialize(text == null ? "" : text);
    }

    /** Legacy {@code §}-code form, for item names, lore and placeholder values. */
    public static String toLegacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
