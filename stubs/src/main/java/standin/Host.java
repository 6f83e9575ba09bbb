// Stand-in for a Paper server: loads one plug-in, runs its main thread at 20 ticks a second and takes
// console lines (players joining, commands, clicks, chat) from standard input. Tests drive the same verbs
// in-process.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.th0rgal.oraxen.api.OraxenItems;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import net.milkbowl.vault.economy.Economy;

public class Host {

    private static final String END = "\u0000end";

    private final Server server;
    private final JavaPlugin plugin;
    private final MemoryEconomy economy = new MemoryEconomy();
    private long waitTicks;

    private Host(Server server, JavaPlugin plugin) {
        this.server = server;
        this.plugin = plugin;
    }

    /** Usage: java -jar standin-server.jar PLUGIN.jar [WORK_FOLDER]; the folder defaults to "run". */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -jar standin-server.jar PLUGIN.jar [WORK_FOLDER]");
            System.exit(2);
        }
        ClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                Host.class.getClassLoader());
        Host host = start(new File(args.length > 1 ? args[1] : "run"), loader, System.out);

        // The reader only queues lines; the main thread runs them, one a tick, between its tasks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(END);
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            if (host.waitTicks > 0) {
                host.waitTicks--;
            } else {
                String line = lines.poll();
                if (line != null && (line.equals(END) || !host.line(line))) {
                    break;
                }
            }
            host.tick(1);
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        host.stop();
        System.exit(0);
    }

    /**
     * Starts a server with the in-memory economy and the custom-item plug-in "Oraxen", then loads and
     * enables the plug-in whose plugin.yml the loader holds; its data folder is WORK/plugins/NAME.
     */
    public static Host start(File workFolder, ClassLoader loader, PrintStream out) throws Exception {
        Server server = new Server(out);
        Bukkit.setServer(server);
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml");
            }
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        Host host = new Host(server, plugin);
        server.getServicesManager().register(Economy.class, host.economy);
        server.getPluginManager().addPlugin(() -> "Oraxen");

        if (description.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((command, spec) -> {
                Object aliases = spec instanceof Map<?, ?> m ? m.get("aliases") : null;
                List<String> list = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                        : aliases == null ? List.of() : List.of(String.valueOf(aliases));
                server.registerCommand(new PluginCommand(String.valueOf(command), list));
            });
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, spec) -> {
                if (spec instanceof Map<?, ?> m && m.get("default") != null) {
                    server.setPermissionDefault(String.valueOf(node), String.valueOf(m.get("default")));
                }
            });
        }
        plugin.init(server, name, new File(workFolder, "plugins/" + name), loader);
        server.getPluginManager().addPlugin(plugin);
        server.print("[Server] enabling " + name);
        plugin.setEnabled(true);
        return host;
    }

    // ---------------------------------------------------------------
    // The verbs
    // ---------------------------------------------------------------

    public JavaPlugin plugin() {
        return plugin;
    }

    public Server server() {
        return server;
    }

    public MemoryEconomy economy() {
        return economy;
    }

    public Player join(String name) {
        server.print("[Server] " + name + " joined");
        return server.join(name);
    }

    public void quit(String name) {
        server.quit(player(name));
        server.print("[Server] " + name + " left");
    }

    /** An online player; throws for an unknown name. */
    public Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    /** The player runs a command line such as "/nightmarket admin". */
    public void command(String name, String commandLine) {
        server.dispatchCommand(player(name), commandLine);
    }

    /** A click on a raw slot of the open view: top inventory first, then the player's own. */
    public void click(String name, int rawSlot, boolean left, boolean shift) {
        Player player = player(name);
        Inventory top = player.getOpenInventory().getTopInventory();
        Inventory clicked = rawSlot < top.getSize() ? top : player.getInventory();
        server.getPluginManager().callEvent(
                new InventoryClickEvent(player.getOpenInventory(), clicked, rawSlot, left, shift));
    }

    /** The player types in chat; the event is fired off the main thread, as a server does. */
    public void chat(String name, String text) throws InterruptedException {
        Player player = player(name);
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Thread chat = new Thread(() -> server.getPluginManager().callEvent(event), "Chat");
        chat.start();
        chat.join();
        if (!event.isCancelled()) {
            server.print("<" + name + "> " + text);
        }
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    /** Ticks until the condition holds, giving background threads time; false after ten seconds. */
    public boolean tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            tick(1);
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    public void stop() {
        server.print("[Server] stopping");
        server.getPluginManager().disablePlugin(plugin);
    }

    // ---------------------------------------------------------------
    // Console lines
    // ---------------------------------------------------------------

    /** Runs one console line; false for "stop". */
    public boolean line(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) {
            return true;
        }
        try {
            if (w[0].startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), line.trim().substring(1));
                return true;
            }
            if (w.length > 1 && w[1].startsWith("/")) {
                command(w[0], after(line, 1));
                return true;
            }
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "stop" -> {
                    return false;
                }
                case "join" -> join(w[1]);
                case "quit" -> quit(w[1]);
                case "op" -> player(w[1]).setOp(true);
                case "perm" -> player(w[1]).addPermission(w[2]);
                case "chat" -> chat(w[1], after(line, 2));
                case "click" -> {
                    String mode = w.length > 3 ? w[3].toLowerCase(Locale.ROOT) : "left";
                    click(w[1], Integer.parseInt(w[2]), mode.endsWith("left"), mode.startsWith("shift"));
                }
                case "close" -> player(w[1]).closeInventory();
                case "view" -> view(player(w[1]));
                case "inv" -> inventory(player(w[1]));
                case "hand" -> player(w[1]).getInventory().setItem(0, item(w));
                case "give" -> server.dispatchCommand(server.getConsoleSender(), line.trim());
                case "custom" -> {
                    ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)));
                    ItemMeta meta = item.getItemMeta();
                    meta.displayName(Component.text(after(line, 3)));
                    item.setItemMeta(meta);
                    OraxenItems.register(w[1], item);
                    server.print("[Oraxen] registered " + w[1] + ": " + item.describe());
                }
                case "money" -> {
                    Player player = player(w[1]);
                    if (w.length > 2) {
                        economy.setBalance(player.getUniqueId(), Double.parseDouble(w[2]));
                    }
                    server.print("[Economy] " + player.getName() + ": "
                            + economy.format(economy.getBalance(player.getUniqueId())));
                }
                case "wait" -> waitTicks = Long.parseLong(w[1]);
                default -> server.print("Unknown command: " + line.trim());
            }
        } catch (RuntimeException e) {
            server.print("[Server] cannot run '" + line.trim() + "': " + e.getMessage());
        }
        return true;
    }

    /** What follows the first words of the line, as typed. */
    private static String after(String line, int words) {
        String[] parts = line.trim().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    /** "hand NAME MATERIAL [N]" or "hand NAME custom:ID". */
    private static ItemStack item(String[] w) {
        if (w[2].startsWith("custom:")) {
            return OraxenItems.getItemById(w[2].substring(7)).build();
        }
        return new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1);
    }

    private void view(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        if (top == player.getInventory()) {
            server.print("[View] " + player.getName() + " has no menu open");
            return;
        }
        server.print("[View] " + plain(top.getTitle()) + " (" + top.getSize() + " slots)");
        // Runs of the same item (the filler panes) print as one line: "0-9 GRAY_STAINED_GLASS_PANE ...".
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) {
                continue;
            }
            String text = lines(item);
            int last = slot;
            while (last + 1 < top.getSize() && top.getItem(last + 1) != null
                    && lines(top.getItem(last + 1)).equals(text)) {
                last++;
            }
            server.print("[View] " + (last == slot ? String.valueOf(slot) : slot + "-" + last) + " " + text);
            slot = last;
        }
    }

    private void inventory(Player player) {
        server.print("[Inv] main hand: " + lines(player.getInventory().getItemInMainHand()));
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                server.print(String.format("[Inv] %2d %s", slot, lines(contents[slot])));
            }
        }
    }

    /** Material, amount, plain name, then each lore line after " | ". */
    private static String lines(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            sb.append(" \"").append(plain(meta.displayName())).append('"');
        }
        if (meta != null && meta.lore() != null) {
            meta.lore().forEach(line -> sb.append(" | ").append(plain(line)));
        }
        return sb.toString();
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
