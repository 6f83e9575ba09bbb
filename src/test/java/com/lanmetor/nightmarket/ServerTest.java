package com.lanmetor.nightmarket;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanmetor.nightmarket.model.PoolItem;
import com.lanmetor.nightmarket.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Runs the plug-in on the stand-in host, the way the server loads it, with a fresh data folder per
 * test; what the server prints is kept in {@link #out}.
 */
abstract class ServerTest {

    /**
     * Each test gets its own empty data folder.
     */
    @TempDir
    Path dir;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Host host;
    NightMarketPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // Autoflush, so every printed line is in out at once.
        host = Host.start(dir.toFile(), getClass().getClassLoader(), new PrintStream(out, true));
        plugin = (NightMarketPlugin) host.plugin();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * The same dir is reused, so files written before the restart are still there.
     */
    void restart() throws Exception {
        stop();
        start();
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // A false from tickUntil fails the test as timed out instead of hanging.
        assertTrue(host.tickUntil(condition), "timed out");
    }

    /** Every offer of the next markets gets this discount. */
    void fixDiscount(double percent) {
        plugin.config().setDiscountMin(percent);
        plugin.config().setDiscountMax(percent);
    }

    /**
     * The callback may come on a later tick, hence the await; get(0) is the item just created.
     */
    PoolItem addToPool(Material type, String name, double price) throws InterruptedException {
        List<PoolItem> created = new ArrayList<>();
        plugin.pool().add(new ItemStack(type), name, price, "general", created::add);
        await(() -> !created.isEmpty());
        return created.get(0);
    }

    void join(String name, double money) {
        host.economy().setBalance(host.join(name).getUniqueId(), money);
    }

    /** An operator with the admin dashboard open. */
    void openAdmin(String name) {
        join(name, 0);
        host.player(name).setOp(true);
        // Op is set before the command so the admin check passes.
        host.command(name, "/nightmarket admin");
    }

    double balance(String name) {
        return host.economy().getBalance(host.player(name).getUniqueId());
    }

    void openMarket(String name) throws InterruptedException {
        host.command(name, "/nightmarket");
        // The menu opens on a later tick, not during the command.
        await(() -> title(name).equals("Night Market"));
    }

    /** A left click, then the tick on which the menus open what the click asked for. */
    void click(String name, int slot) {
        host.click(name, slot, true, false);
        host.tick(1);
    }

    /** The hidden card flashes five frames, three ticks apart, then shows the offer. */
    void reveal(String name, int slot) {
        host.click(name, slot, true, false);
        // 5 frames × 3 ticks = 15; the 18 ticks also leave time for the offer to show.
        host.tick(18);
    }

    /** A click that opens a chat prompt, the answer, and the ticks that hand it on and reopen the menu. */
    void answer(String name, int slot, String text) throws InterruptedException {
        click(name, slot);
        host.chat(name, text);
        host.tick(2);
    }

    String title(String name) {
        Inventory top = host.player(name).getOpenInventory().getTopInventory();
        // With no menu open, the top inventory is the player's own, which reads as an empty title.
        return top == host.player(name).getInventory() ? "" : TextUtil.plain(top.getTitle());
    }

    ItemStack item(String name, int slot) {
        return host.player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    String itemName(String name, int slot) {
        return TextUtil.plain(item(name, slot).getItemMeta().displayName());
    }

    List<String> lore(String name, int slot) {
        return item(name, slot).getItemMeta().lore().stream().map(TextUtil::plain).toList();
    }

    String lastMessage(String name) {
        List<String> messages = host.player(name).getMessages();
        // "" when there is no message yet, so a check fails on content rather than with an
        // exception.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
