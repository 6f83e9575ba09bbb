// Stand-in for the Paper API's ItemMeta: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class ItemMeta {

    private Component displayName;
    private List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(ItemMeta target) {
        target.displayName = displayName;
        target.lore = lore;
    }

    /** Text is compared as MiniMessage, so a stored and reloaded name still matches. */
    private String text() {
        MiniMessage mm = MiniMessage.miniMessage();
        StringBuilder sb = new StringBuilder(displayName == null ? "\0" : mm.serialize(displayName));
        if (lore != null) {
            lore.forEach(line -> sb.append('\n').append(mm.serialize(line)));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object other) {
        // A head's owner is left out of the comparison, so heads of different players match; the
        // Paper API compares the owner too.
        return other instanceof ItemMeta m && other.getClass() == getClass() && text().equals(m.text());
    }

    @Override
    public int hashCode() {
        return Objects.hash(text());
    }
}
