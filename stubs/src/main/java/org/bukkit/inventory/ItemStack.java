// Stand-in for the Paper API's ItemStack: a type, an amount and an optional meta (name and lore).
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Stacks compare by identity, since equals and hashCode are not overridden, while the Paper API's
 * equals compares type, amount and meta; isSimilar is the way to match contents here.
 */
public class ItemStack {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta, so changes reach the stack only through setItemMeta; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        if (meta != null) {
            return meta.copy();
        }
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.copy();
        return true;
    }

    /** Same type and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Type, amount, name and lore; text is kept as MiniMessage. */
    public byte[] serializeAsBytes() {
        // A player head's owner is not written, so deserializeBytes returns a head without one;
        // the Paper API's bytes keep all of the item's data.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(type.name());
            out.writeInt(amount);
            ItemMeta m = getItemMeta();
            out.writeBoolean(m.hasDisplayName());
            if (m.hasDisplayName()) {
                out.writeUTF(MiniMessage.miniMessage().serialize(m.displayName()));
            }
            List<Component> lore = m.lore() == null ? List.of() : m.lore();
            out.writeInt(lore.size());
            for (Component line : lore) {
                out.writeUTF(MiniMessage.miniMessage().serialize(line));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            ItemStack stack = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            ItemMeta m = stack.getItemMeta();
            if (in.readBoolean()) {
                m.displayName(MiniMessage.miniMessage().deserialize(in.readUTF()));
            }
            List<Component> lore = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                lore.add(MiniMessage.miniMessage().deserialize(in.readUTF()));
            }
            m.lore(lore.isEmpty() ? null : lore);
            stack.setItemMeta(m);
            return stack;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not an item", e);
        }
    }

    /** Host only: "DIAMOND x3 'Name'" for the console. */
    public String describe() {
        String name = meta != null && meta.hasDisplayName()
                ? " '" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "'" : "";
        return type + " x" + amount + name;
    }
}
