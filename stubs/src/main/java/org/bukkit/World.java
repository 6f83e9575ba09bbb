// Stand-in for the Paper API's World: keeps and prints the items dropped into it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {

    private final List<ItemStack> dropped = new ArrayList<>();

    /**
     * Returns nothing here; Paper returns the dropped item entity.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item.clone());
        Bukkit.getServer().print("[World] dropped " + item.describe() + " at "
                + (int) location.x() + "," + (int) location.y() + "," + (int) location.z());
    }

    /** Host only: what lies on the ground. */
    public List<ItemStack> getDropped() {
        return dropped;
    }
}
