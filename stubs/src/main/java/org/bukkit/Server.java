// Stand-in for the Paper API's Server: players, plug-ins, commands and the main-thread scheduler of the host.
package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final World world = new World();
    /** Keyed by lower-case name. */
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Player> seen = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public Server(PrintStream out) {
        this.out = out;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    public synchronized Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy, unlike Paper, whose collection is a live view that later joins and
        // quits show through.
        return new ArrayList<>(online.values());
    }

    public synchronized Player getPlayer(UUID uuid) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public synchronized Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    /** A profile for any name; only names that joined have played before. */
    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        Player known = seen.get(name.toLowerCase(Locale.ROOT));
        if (known != null) {
            return known;
        }
        // The id always comes from the name, offline style; no account is ever looked up, as a
        // server in online mode may do.
        UUID uuid = uuidOf(name);
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return uuid;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean hasPlayedBefore() {
                return false;
            }
        };
    }

    /** Host only: a player joins; the UUID follows from the name. */
    public synchronized Player join(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Player player = online.get(key);
        if (player == null) {
            player = new Player(this, name, uuidOf(name));
            online.put(key, player);
            seen.put(key, player);
        }
        return player;
    }

    /** Host only: a player leaves, closing what was open first. */
    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        synchronized (this) {
            online.remove(player.getName().toLowerCase(Locale.ROOT));
        }
    }

    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Host only: a command of a plug-in, under its name and each alias. */
    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        command.getAliases().forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Host only: "true", "false", "op" or "not op", as a plugin.yml gives it. */
    public void setPermissionDefault(String permission, String value) {
        permissionDefaults.put(permission, value);
    }

    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "false");
    }

    /** Runs a plug-in command, or the server's own "give PLAYER MATERIAL [N]". */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = getPluginCommand(label);
        if (command != null && command.getExecutor() != null) {
            return command.getExecutor().onCommand(sender, command, label, args);
        }
        if (label.equalsIgnoreCase("give") && args.length >= 2) {
            return give(args);
        }
        print("Unknown command: " + commandLine);
        return false;
    }

    private boolean give(String[] args) {
        Player target = getPlayerExact(args[0]);
        Material material;
        try {
            // Takes only a bare enum name such as diamond; a namespaced id like minecraft:diamond
            // is refused here, though the server's give accepts it.
            material = Material.valueOf(args[1].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            print("Unknown item: " + args[1]);
            return false;
        }
        if (target == null) {
            print("No player named " + args[0]);
            return false;
        }
        // A count that is not a number throws NumberFormatException out of dispatchCommand, where
        // the server would report a syntax error.
        ItemStack item = new ItemStack(material, args.length > 2 ? Integer.parseInt(args[2]) : 1);
        target.getInventory().addItem(item).values().forEach(rest -> world.dropItemNaturally(target.getLocation(), rest));
        print("Gave " + item.describe() + " to " + target.getName());
        return true;
    }

    /** Host only: one line of the server's output. */
    public synchronized void print(String line) {
        out.println(line);
    }
}
