// Stand-in for the Paper API's InventoryHolder: what owns an inventory (NightMarket's menus).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
