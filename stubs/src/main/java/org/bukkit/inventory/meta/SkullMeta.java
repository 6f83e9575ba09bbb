// Stand-in for the Paper API's SkullMeta: a player head's meta with its owner.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    /**
     * Ignored by equals here, unlike Paper, where heads with different owners differ.
     */
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player;
        return true;
    }

    @Override
    public ItemMeta copy() {
        SkullMeta copy = new SkullMeta();
        copyInto(copy);
        copy.owner = owner;
        return copy;
    }
}
