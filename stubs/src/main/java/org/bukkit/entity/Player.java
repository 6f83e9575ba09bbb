// Stand-in for the Paper API's Player: an online player with an inventory, an open view and permissions.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private Inventory open;
    private boolean op;

    public Player(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPlayedBefore() {
        // Always true here; Paper gives false on a player's first join.
        return true;
    }

    @Override
    public synchronized void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        server.print("[" + name + "] " + text);
    }

    /** Host only: every message this player got, as plain text. */
    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Operators hold every permission; others what was granted, else the plugin.yml default. */
    @Override
    public boolean hasPermission(String permission) {
        // In Bukkit an op still fails a node whose default is false.
        if (op || permissions.contains(permission)) {
            return true;
        }
        return switch (server.getPermissionDefault(permission)) {
            case "true" -> true;
            case "op" -> op;
            case "not op" -> !op;
            default -> false;
        };
    }

    /** Host only. */
    public void setOp(boolean op) {
        this.op = op;
    }

    /** Host only. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        // A fixed spot here, wherever the player is.
        return new Location(0, 64, 0);
    }

    /** Closes what was open (with its close event) before showing the new inventory. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        return getOpenInventory();
    }

    /** Never null: with no menu open the top inventory is the player's own. */
    public InventoryView getOpenInventory() {
        return new InventoryView(open != null ? open : inventory);
    }

    public void closeInventory() {
        if (open != null) {
            Inventory closed = open;
            open = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }
}
