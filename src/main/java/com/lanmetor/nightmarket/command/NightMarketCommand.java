package com.lanmetor.nightmarket.command;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.gui.AdminDashboardMenu;
import com.lanmetor.nightmarket.gui.PlayerMarketMenu;

import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /nightmarket opens the player's market; "admin" opens the dashboard and "reload" rereads the
 * settings, language files, custom-item hooks and the pool.
 */
public class NightMarketCommand implements CommandExecutor {

    private static final String USE = "nightmarket.use";
    private static final String ADMIN = "nightmarket.admin";

    private final NightMarketPlugin plugin;

    public NightMarketCommand(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "" -> openMarket(sender);
            case "admin" -> openAdmin(sender);
            case "reload" -> reload(sender);
            default -> plugin.lang().send(sender, "command.usage");
        }
        return true;
    }

    private void openMarket(CommandSender sender) {
        Player player = playerWith(sender, USE);
        if (player == null) {
            return;
        }
        plugin.markets().resolve(player, market -> {
            // A null market means the pool has nothing to offer yet.
            if (market == null) {
                plugin.lang().send(player, "market.empty");
                return;
            }
            new PlayerMarketMenu(plugin, player, market).open();
        });
    }

    private void openAdmin(CommandSender sender) {
        Player player = playerWith(sender, ADMIN);
        if (player != null) {
            new AdminDashboardMenu(plugin, player).open();
        }
    }

    /** The sender as a player holding the permission, or null once told why not. */
    private Player playerWith(CommandSender sender, String permission) {
        if (!sender.hasPermission(permission)) {
            plugin.lang().send(sender, "common.no-permission");
            return null;
        }
        if (!(sender instanceof Player player)) {
            plugin.lang().send(sender, "common.players-only");
            return null;
        }
        return player;
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission(ADMIN)) {
            plugin.lang().send(sender, "common.no-permission");
            return;
        }
        plugin.reloadConfig();
        plugin.lang().load();
        plugin.customItems().setup();
        // The confirmation waits for the pool, so it is only sent once the new pool is in place.
        plugin.pool().loadAsync(() -> plugin.lang().send(sender, "command.reloaded"));
    }
}
