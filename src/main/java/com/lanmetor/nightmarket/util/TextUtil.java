package com.lanmetor.nightmarket.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class TextUtil {

    private TextUtil() {
    }

    /** Lang texts and item names are MiniMessage. */
    public static Component parse(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
