/*
 * Converts an ItemStack to Base64 text of its serialized bytes and back; null maps to "", and ""
 * or null maps back to null.
 */
package com.lanmetor.nightmarket.util;

import java.util.Base64;

import org.bukkit.inventory.ItemStack;

public final class ItemSerializer {

    private ItemSerializer() {
    }

    public static String toBase64(ItemStack item) {
        if (item == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    public static ItemStack fromBase64(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        // Invalid Base64 makes decode throw IllegalArgumentException.
        byte[] bytes = Base64.getDecoder().decode(data);
        return ItemStack.deserializeBytes(bytes);
    }
}
