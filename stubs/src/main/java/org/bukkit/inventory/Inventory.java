// Stand-in for the Paper API's Inventory: numbered slots with a holder and a title.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public int getSize() {
        return slots.length;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** Host only: the title shown above the slots. */
    public Component getTitle() {
        return title;
    }
}
