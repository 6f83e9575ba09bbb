// Stand-in for the Paper API's InventoryClickEvent: a click on a slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final Inventory clicked;
    private final int rawSlot;
    private final boolean left;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int rawSlot, boolean left, boolean shift) {
        this.view = view;
        this.clicked = clicked;
        this.rawSlot = rawSlot;
        this.left = left;
        this.shift = shift;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isLeftClick() {
        return left;
    }

    /**
     * Any click that is not left counts as right here; in the Paper API both are false for middle,
     * number-key or drop clicks.
     */
    public boolean isRightClick() {
        return !left;
    }

    public boolean isShiftClick() {
        return shift;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
