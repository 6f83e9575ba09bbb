// Stand-in for the Paper API's PlayerInventory: 36 storage slots; slot 0 is the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * Only the 36 storage slots exist here; the Paper API's player inventory also has armour and
 * off-hand slots.
 */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(null, 36, Component.text("Inventory"));
    }

    /** Fills matching stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    ItemStack here = slots[slot];
                    if (pass == 0 && here != null && here.isSimilar(item) && here.getAmount() < max) {
                        int moved = Math.min(left, max - here.getAmount());
                        here.setAmount(here.getAmount() + moved);
                        left -= moved;
                    } else if (pass == 1 && here == null) {
                        ItemStack placed = item.clone();
                        placed.setAmount(Math.min(left, max));
                        slots[slot] = placed;
                        left -= placed.getAmount();
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    /** Never null: an empty hand holds air. */
    public ItemStack getItemInMainHand() {
        // Always slot 0 here; in the Paper API the main hand is the selected hotbar slot.
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }
}
