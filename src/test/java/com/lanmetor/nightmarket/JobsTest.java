package com.lanmetor.nightmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanmetor.nightmarket.model.PoolItem;
import com.lanmetor.nightmarket.model.RewardType;
import com.lanmetor.nightmarket.util.TextUtil;

import io.th0rgal.oraxen.api.OraxenItems;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each job of the plug-in, driven as players and admins drive it. */
class JobsTest extends ServerTest {

    static final String P = "[Night Market] ";

    @Test
    void openMarketShowsOneHiddenCardPerPoolItemAndTheInfo() throws Exception {
        addToPool(Material.DIAMOND, "Diamond", 100);
        addToPool(Material.EMERALD, "Emerald", 50);
        addToPool(Material.STONE, "Stone", 5);
        join("Alex", 0);

        openMarket("Alex");

        // Config size 9, pool of 3: three cards on the first content slots.
        for (int slot = 10; slot <= 12; slot++) {
            assertEquals(Material.PURPLE_STAINED_GLASS_PANE, item("Alex", slot).getType());
            assertEquals("Hidden offer", itemName("Alex", slot));
        }
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, item("Alex", 13).getType());
        assertEquals("Offers: 3", lore("Alex", 4).get(0));
        // Within the same millisecond the full day is still left.
        assertTrue(lore("Alex", 4).get(1).matches("New offers in: (23h 59m|1d)"), lore("Alex", 4).get(1));
    }

    @Test
    void revealFlashesFiveFramesThenShowsThePrices() throws Exception {
        fixDiscount(20);
        addToPool(Material.DIAMOND, "Diamond", 250);
        join("Alex", 0);
        openMarket("Alex");

        host.click("Alex", 10, true, false);
        for (Material frame : List.of(Material.MAGENTA_STAINED_GLASS_PANE, Material.PINK_STAINED_GLASS_PANE,
                Material.ORANGE_STAINED_GLASS_PANE, Material.YELLOW_STAINED_GLASS_PANE,
                Material.LIME_STAINED_GLASS_PANE)) {
            host.tick(3);
            assertEquals(frame, item("Alex", 10).getType());
        }
        host.tick(3);

        assertEquals(Material.DIAMOND, item("Alex", 10).getType());
        assertEquals("Diamond", itemName("Alex", 10));
        assertEquals(List.of("Price: $250.00", "Discount: 20%", "Now: $200.00", "Click to buy."), lore("Alex", 10));
    }

    @Test
    void buyingAnItemTakesTheMoneyGivesTheItemAndSellsTheCardOut() throws Exception {
        fixDiscount(20);
        addToPool(Material.DIAMOND, "Diamond", 250);
        join("Alex", 500);
        openMarket("Alex");
        reveal("Alex", 10);

        click("Alex", 10);
        assertEquals("Confirm purchase", title("Alex"));
        click("Alex", 11);

        assertEquals(300, balance("Alex"));
        assertEquals(Material.DIAMOND, host.player("Alex").getInventory().getItem(0).getType());
        assertEquals(P + "You bought Diamond for $200.00.", lastMessage("Alex"));
        assertEquals("Night Market", title("Alex"));
        assertEquals("Sold out", itemName("Alex", 10));
        // A sold card has no button any more.
        click("Alex", 10);
        assertEquals("Night Market", title("Alex"));
        assertEquals(300, balance("Alex"));
    }

    @Test
    void buyingACommandOfferRunsEachCommandWithItsPlaceholders() throws Exception {
        fixDiscount(20);
        PoolItem bag = addToPool(Material.COMMAND_BLOCK, "Night Bag", 100);
        bag.setRewardType(RewardType.COMMAND);
        bag.setRewardValue("/give {player} emerald 2;;tell {uuid} {item_name} {price}");
        plugin.pool().update(bag);
        join("Alex", 100);
        openMarket("Alex");
        reveal("Alex", 10);
        click("Alex", 10);

        click("Alex", 11);

        assertEquals(20, balance("Alex"));
        ItemStack reward = host.player("Alex").getInventory().getItem(0);
        assertEquals(Material.EMERALD, reward.getType());
        assertEquals(2, reward.getAmount());
        UUID uuid = host.player("Alex").getUniqueId();
        assertTrue(out.toString().contains("Unknown command: tell " + uuid + " Night Bag 80.0"), out.toString());
    }

    @Test
    void marketKeepsItsCardsOverARestartAndIsDrawnAnewOnceExpired() throws Exception {
        addToPool(Material.DIAMOND, "Diamond", 100);
        join("Alex", 0);
        // A market that lasts no time is expired at once, so the next open draws a new one.
        plugin.config().setDurationHours(0);
        openMarket("Alex");
        reveal("Alex", 10);
        host.player("Alex").closeInventory();
        openMarket("Alex");
        assertEquals("Hidden offer", itemName("Alex", 10));

        plugin.config().setDurationHours(24);
        host.player("Alex").closeInventory();
        openMarket("Alex");
        reveal("Alex", 10);
        List<String> prices = lore("Alex", 10);
        restart();
        join("Alex", 0);
        openMarket("Alex");

        assertEquals("Diamond", itemName("Alex", 10));
        assertEquals(prices, lore("Alex", 10));
    }

    @Test
    void adminDashboardShowsPoolAndStoredMarketCountsOnlyToAdmins() throws Exception {
        addToPool(Material.DIAMOND, "Diamond", 100);
        addToPool(Material.EMERALD, "Emerald", 100);
        join("Alex", 0);
        openMarket("Alex");
        join("Bob", 0);
        host.command("Bob", "/nightmarket admin");
        assertEquals(P + "You do not have permission to do that.", lastMessage("Bob"));
        assertEquals("", title("Bob"));

        host.player("Alex").setOp(true);
        host.command("Alex", "/nm admin");

        assertEquals("Night Market Admin", title("Alex"));
        assertEquals("Items in the pool: 2", lore("Alex", 10).get(0));
        await(() -> lore("Alex", 22).equals(List.of("Pool items: 2", "Stored markets: 1")));
    }

    @Test
    void itemPoolAddsListsPagesAndDeletes() throws Exception {
        openAdmin("Alex");
        click("Alex", 10);
        assertEquals("Item pool", title("Alex"));

        click("Alex", 51);
        assertEquals(P + "Hold the item you want to add.", lastMessage("Alex"));
        host.player("Alex").getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        click("Alex", 51);
        await(() -> plugin.pool().size() == 1);
        assertEquals(P + "Added Diamond to the pool.", lastMessage("Alex"));
        assertEquals("Diamond", itemName("Alex", 10));
        assertEquals(3, item("Alex", 10).getAmount());

        click("Alex", 47);
        await(() -> title("Alex").equals("Edit item"));
        assertEquals(RewardType.COMMAND, plugin.pool().getAll().get(1).getRewardType());

        for (int i = 0; i < 27; i++) {
            addToPool(Material.STONE, "Stone " + i, 1);
        }
        click("Alex", 36);
        assertEquals("Page 1 of 2", itemName("Alex", 49));
        click("Alex", 53);
        assertEquals("Page 2 of 2", itemName("Alex", 49));
        assertEquals("Stone 26", itemName("Alex", 10));
        host.click("Alex", 10, false, true);
        assertEquals(28, plugin.pool().size());
        assertEquals("Page 1 of 1", itemName("Alex", 49));
    }

    @Test
    void itemEditorChangesEveryFieldAndDeletes() throws Exception {
        PoolItem item = addToPool(Material.DIAMOND, "Diamond", 100);
        openAdmin("Alex");
        click("Alex", 10);
        click("Alex", 10);
        assertEquals("Edit item", title("Alex"));

        answer("Alex", 19, "Ruby");
        answer("Alex", 20, "cheap");
        assertEquals(P + "cheap is not a valid number.", lastMessage("Alex"));
        assertEquals(100, item.getBasePrice());
        answer("Alex", 20, "12,5");
        answer("Alex", 21, "gems");
        host.player("Alex").getInventory().setItem(0, new ItemStack(Material.EMERALD));
        click("Alex", 22);
        click("Alex", 23);
        answer("Alex", 24, " give {player} stone 1 ");

        assertEquals("Edit item", title("Alex"));
        assertEquals(List.of("Current: Ruby"), lore("Alex", 19));
        assertEquals("Ruby", item.getName());
        assertEquals(12.5, item.getBasePrice());
        assertEquals("gems", item.getCategory());
        assertEquals(Material.EMERALD, item.getItemStack().getType());
        assertEquals(RewardType.COMMAND, item.getRewardType());
        assertEquals("give {player} stone 1", item.getRewardValue());

        click("Alex", 40);
        assertTrue(plugin.pool().isEmpty());
        assertEquals("Item pool", title("Alex"));
    }

    @Test
    void marketSettingsAreSavedAndShapeTheNextMarket() throws Exception {
        for (int i = 0; i < 5; i++) {
            addToPool(Material.STONE, "Stone " + i, 100);
        }
        openAdmin("Alex");
        click("Alex", 12);

        answer("Alex", 10, "15");
        answer("Alex", 12, "40");
        answer("Alex", 14, "3");
        answer("Alex", 16, "2");

        assertEquals(List.of("Current: 3 offers"), lore("Alex", 14));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        assertEquals(15, saved.getDouble("market.discount-min", 0));
        assertEquals(40, saved.getDouble("market.discount-max", 0));
        assertEquals(3, saved.getInt("market.size", 0));
        assertEquals(2, saved.getInt("market.duration-hours", 0));
        openMarket("Alex");
        assertEquals("Offers: 3", lore("Alex", 4).get(0));
        assertTrue(lore("Alex", 4).get(1).matches("New offers in: (1h 59m|2h)"), lore("Alex", 4).get(1));
        for (var entry : plugin.markets().getCached(host.player("Alex").getUniqueId()).getEntries()) {
            assertTrue(entry.getDiscount() >= 15 && entry.getDiscount() <= 40, "discount " + entry.getDiscount());
        }
    }

    @Test
    void playerManagementResetsRedrawsAndResetsAllOrByName() throws Exception {
        addToPool(Material.DIAMOND, "Diamond", 100);
        openAdmin("Alex");
        join("Bob", 0);
        openMarket("Bob");
        UUID bob = host.player("Bob").getUniqueId();
        click("Alex", 14);
        assertEquals("Bob", itemName("Alex", 11));

        click("Alex", 11);
        assertEquals(P + "Reset the market of Bob.", lastMessage("Alex"));
        assertNull(plugin.markets().getCached(bob));
        host.click("Alex", 11, false, false);
        assertEquals(P + "Drew a new market for Bob.", lastMessage("Alex"));
        assertEquals(1, plugin.markets().getCached(bob).getEntries().size());

        click("Alex", 47);
        await(() -> lastMessage("Alex").equals(P + "Reset all markets (1 removed)."));
        answer("Alex", 51, "Nobody");
        assertEquals(P + "No player named Nobody has played here.", lastMessage("Alex"));
        openMarket("Bob");
        answer("Alex", 51, "Bob");
        assertEquals(P + "Reset the market of Bob.", lastMessage("Alex"));
        assertNull(plugin.markets().getCached(bob));
    }

    @Test
    void languageMenuSwitchesEveryTextAndSavesTheChoice() throws Exception {
        openAdmin("Alex");
        click("Alex", 16);
        assertEquals("English (en_US)", itemName("Alex", 10));
        assertEquals("Bahasa Indonesia (id_ID)", itemName("Alex", 11));

        click("Alex", 11);

        assertEquals("[Pasar Malam] Bahasa diganti ke Bahasa Indonesia.", lastMessage("Alex"));
        assertEquals(List.of("Bahasa aktif."), lore("Alex", 11));
        host.command("Alex", "/nightmarket");
        await(() -> lastMessage("Alex").equals("[Pasar Malam] Pasar malam belum punya apa pun untuk ditawarkan."));
        restart();
        assertEquals("id_ID", plugin.lang().getActiveLanguage());
    }

    @Test
    void chatAnswerGoesToTheWaitingPrompt() throws Exception {
        PoolItem item = addToPool(Material.DIAMOND, "Diamond", 100);
        openAdmin("Alex");
        click("Alex", 10);
        click("Alex", 10);

        click("Alex", 21);
        assertEquals("", title("Alex"));
        assertEquals(P + "Type cancel to cancel.", lastMessage("Alex"));
        host.chat("Alex", "rare");
        assertFalse(out.toString().contains("<Alex> rare"));
        host.tick(2);

        assertEquals("rare", item.getCategory());
        assertEquals("Edit item", title("Alex"));
    }

    @Test
    void reloadRereadsConfigLanguageHooksAndPool() throws Exception {
        join("Alex", 0);
        host.player("Alex").setOp(true);
        assertTrue(plugin.customItems().isAnyAvailable());
        Path config = plugin.getDataFolder().toPath().resolve("config.yml");
        Files.writeString(config, Files.readString(config).replace("size: 9", "size: 4")
                .replace("custom-items: true", "custom-items: false"));
        Path english = plugin.getDataFolder().toPath().resolve("lang/en_US.yml");
        Files.writeString(english, Files.readString(english).replace("Type the new item name", "Name it"));
        plugin.database().runAsync(() -> plugin.database().insertPoolItem(
                new PoolItem(0, "Stone", new ItemStack(Material.STONE), 1, "general", 0)));

        host.command("Alex", "/nightmarket reload");
        await(() -> lastMessage("Alex").equals(P + "Configuration, language, hooks and item pool reloaded."));

        assertEquals(4, plugin.config().getMarketSize());
        assertFalse(plugin.customItems().isAnyAvailable());
        assertEquals(1, plugin.pool().size());
        assertEquals("Name it in chat.", TextUtil.plain(plugin.lang().component("input.item-name")));
    }

    @Test
    void customItemIsRecordedWithItsProviderAndBoughtFreshFromIt() throws Exception {
        host.line("custom ruby_sword DIAMOND_SWORD Ruby Sword");
        openAdmin("Alex");
        host.economy().setBalance(host.player("Alex").getUniqueId(), 500);
        host.line("hand Alex custom:ruby_sword");
        click("Alex", 10);

        click("Alex", 51);
        await(() -> lastMessage("Alex").equals(P + "Added Ruby Sword to the pool as a oraxen item."));
        PoolItem added = plugin.pool().getAll().get(0);
        assertEquals("oraxen", added.getCustomProvider());
        assertEquals("ruby_sword", added.getCustomId());

        // The provider's item changes; the buyer gets the provider's current one.
        host.line("custom ruby_sword DIAMOND_SWORD Ruby Sword II");
        host.player("Alex").getInventory().clear();
        openMarket("Alex");
        reveal("Alex", 10);
        click("Alex", 10);
        click("Alex", 11);

        ItemStack bought = host.player("Alex").getInventory().getItem(0);
        assertEquals("ruby_sword", OraxenItems.getIdByItem(bought));
        assertEquals("Ruby Sword II", TextUtil.plain(bought.getItemMeta().displayName()));
        assertNotEquals(500, balance("Alex"));
    }
}
