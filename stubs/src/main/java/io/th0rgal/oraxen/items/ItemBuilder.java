// Stand-in for Oraxen's ItemBuilder: makes a fresh copy of a registered custom item.
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final ItemStack template;

    public ItemBuilder(ItemStack template) {
        this.template = template.clone();
    }

    public ItemStack build() {
        return template.clone();
    }
}
