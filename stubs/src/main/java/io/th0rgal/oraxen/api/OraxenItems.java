// Stand-in for Oraxen's OraxenItems: an in-memory registry of custom items, by id.
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.items.ItemBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

public final class OraxenItems {

    private static final Map<String, ItemStack> ITEMS = new ConcurrentHashMap<>();

    private OraxenItems() {
    }

    /** Host only: registers (or replaces) the custom item under its id. */
    public static void register(String id, ItemStack item) {
        ITEMS.put(id, item.clone());
    }

    /** The id of the custom item that the stack is one of, or null for a plain item. */
    public static String getIdByItem(ItemStack item) {
        // Matched by isSimilar here, unlike Oraxen, which reads the id stored on the item.
        return ITEMS.entrySet().stream().filter(e -> e.getValue().isSimilar(item))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public static boolean exists(String id) {
        return ITEMS.containsKey(id);
    }

    public static ItemBuilder getItemById(String id) {
        ItemStack item = ITEMS.get(id);
        return item == null ? null : new ItemBuilder(item);
    }
}
