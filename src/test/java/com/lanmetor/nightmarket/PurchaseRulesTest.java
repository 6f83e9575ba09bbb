/*
 * Drives purchases through the running plug-in with one player and a market of one offer, checking
 * the Result, the last chat line, the balance and the sold-out flag. diamondFor fixes a 20%
 * discount and adds the only pool item before marketFor joins the player and generates the market,
 * so the offer costs 80. The market and its offer are kept in fields that buy and each test share.
 * Config values and permission defaults are switched between purchases inside one test, so each
 * refusal is reached with the earlier causes removed.
 */
package com.lanmetor.nightmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanmetor.nightmarket.market.PurchaseService.Result;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.model.PlayerMarket;
import com.lanmetor.nightmarket.model.PoolItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Each way a purchase is refused, and how a full inventory is handled. */
class PurchaseRulesTest extends ServerTest {

    /**
     * The chat prefix that each expected message here starts with.
     */
    static final String P = "[Night Market] ";

    PlayerMarket market;
    MarketEntry entry;

    /** Alex with the money, and a one-card market of the pool's only item. */
    void marketFor(double money) {
        join("Alex", money);
        // The join comes first, so the name resolves to a player whose id the market is generated
        // for.
        market = plugin.markets().generateAndCache(host.player("Alex").getUniqueId());
        entry = market.getEntries().get(0);
    }

    /** Alex with the money, and a one-card market: a diamond at 100 less 20%. */
    void diamondFor(double money) throws InterruptedException {
        fixDiscount(20);
        addToPool(Material.DIAMOND, "Diamond", 100);
        marketFor(money);
    }

    Result buy() {
        return plugin.purchases().purchase(host.player("Alex"), market, entry);
    }

    void fillInventory(Material type, int amount) {
        // Slots 0 to 35 are the 36 storage slots of a player inventory; with 64 stones in each, no
        // slot can take a diamond.
        for (int slot = 0; slot < 36; slot++) {
            host.player("Alex").getInventory().setItem(slot, new ItemStack(type, amount));
        }
    }

    @Test
    void refusesThePoorThoseWithoutPermissionAndSoldOutCards() throws Exception {
        diamondFor(50);
        assertEquals(Result.NOT_ENOUGH, buy());
        // $80.00 is the discounted price, 100 less 20%.
        assertEquals(P + "You need $80.00 to buy Diamond.", lastMessage("Alex"));
        assertFalse(entry.isSoldOut());

        // Money is raised to 100 so that the permission default, turned off next, becomes the only
        // reason to refuse.
        host.economy().setBalance(host.player("Alex").getUniqueId(), 100);
        host.server().setPermissionDefault("nightmarket.use", "false");
        assertEquals(Result.NO_PERMISSION, buy());
        // Restored so the next refusal comes from the sold-out flag alone.
        host.server().setPermissionDefault("nightmarket.use", "true");

        plugin.markets().setSoldOut(market, entry);
        assertEquals(Result.ALREADY_SOLD, buy());
        assertEquals(P + "This offer is already sold out.", lastMessage("Alex"));
        // None of the three refusals charged anything.
        assertEquals(100, balance("Alex"));
    }

    @Test
    void fullInventoryRefusesOrDropsAtTheFeetAsConfigured() throws Exception {
        diamondFor(200);
        fillInventory(Material.STONE, 64);

        plugin.getConfig().set("purchase.drop-if-inventory-full", false);
        // Refused with no room: no charge, and the offer stays open, so the same entry is bought
        // below.
        assertEquals(Result.INVENTORY_FULL, buy());
        assertEquals(200, balance("Alex"));
        assertFalse(entry.isSoldOut());

        plugin.getConfig().set("purchase.drop-if-inventory-full", true);
        assertEquals(Result.DROPPED, buy());
        // Dropping still counts as a sale: 200 − 80 = 120, and the diamond lies in the world
        // instead.
        assertEquals(120, balance("Alex"));
        assertEquals(Material.DIAMOND, host.server().getWorld().getDropped().get(0).getType());
        assertEquals(P + "Your inventory was full, so the item was dropped at your feet.", lastMessage("Alex"));
    }

    @Test
    void roomLeftInStacksOfTheSameItemCounts() throws Exception {
        diamondFor(200);
        plugin.getConfig().set("purchase.drop-if-inventory-full", false);
        // 63 diamonds per slot leaves room for one more in each stack, enough for the single
        // diamond bought.
        fillInventory(Material.DIAMOND, 63);

        assertEquals(Result.SUCCESS, buy());
        // Slot 0 is topped up to 64, so the diamond merged into a stack rather than needing an
        // empty slot.
        assertEquals(64, host.player("Alex").getInventory().getItem(0).getAmount());
    }

    @Test
    void customOfferWhoseProviderNoLongerKnowsItGivesTheStoredItem() throws Exception {
        PoolItem item = addToPool(Material.GOLDEN_APPLE, "Lost Apple", 10);
        // Provider and id name a custom item that was never registered, so looking it up finds
        // nothing.
        item.setCustomProvider("oraxen");
        item.setCustomId("never_registered");
        marketFor(100);

        assertEquals(Result.SUCCESS, buy());
        // The stack stored in the pool is given instead.
        assertEquals(Material.GOLDEN_APPLE, host.player("Alex").getInventory().getItem(0).getType());
    }
}
