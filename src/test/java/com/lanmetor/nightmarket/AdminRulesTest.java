package com.lanmetor.nightmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanmetor.nightmarket.model.PoolItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The checks behind the admin menus, the chat prompts and the command. */
class AdminRulesTest extends ServerTest {

    static final String P = "[Night Market] ";

    @Test
    void settingsRejectValuesOutOfRange() throws Exception {
        openAdmin("Alex");
        click("Alex", 12);

        for (String min : new String[]{"-1", "101", "51"}) {
            answer("Alex", 10, min);
            assertEquals(P + "The discount must lie between 0 and 100, with the minimum not above the maximum.",
                    lastMessage("Alex"));
        }
        answer("Alex", 12, "9");
        assertEquals(P + "The discount must lie between 0 and 100, with the minimum not above the maximum.",
                lastMessage("Alex"));
        answer("Alex", 14, "0");
        assertEquals(P + "The market size must be at least 1.", lastMessage("Alex"));
        answer("Alex", 16, "0");
        assertEquals(P + "The duration must be at least 1 hour.", lastMessage("Alex"));
        answer("Alex", 16, "1.5");
        assertEquals(P + "1.5 is not a valid number.", lastMessage("Alex"));
        assertEquals(10, plugin.config().getDiscountMin());
        assertEquals(50, plugin.config().getDiscountMax());
        assertEquals(9, plugin.config().getMarketSize());
        assertEquals(24, plugin.config().getDurationHours());

        answer("Alex", 10, "7,5");
        assertEquals(7.5, plugin.config().getDiscountMin());
        answer("Alex", 12, "7.5");
        assertEquals(7.5, plugin.config().getDiscountMax());
    }

    @Test
    void promptIsCancelledByTheWordCancelOrAfterAMinute() throws Exception {
        PoolItem item = addToPool(Material.DIAMOND, "Diamond", 100);
        openAdmin("Alex");
        click("Alex", 10);
        click("Alex", 10);

        answer("Alex", 19, "CANCEL");
        assertEquals(P + "Input cancelled.", lastMessage("Alex"));
        assertEquals("Edit item", title("Alex"));

        click("Alex", 19);
        host.tick(1199);
        assertEquals("", title("Alex"));
        host.tick(2);
        assertEquals(P + "You took too long to answer; input cancelled.", lastMessage("Alex"));
        assertEquals("Edit item", title("Alex"));
        host.chat("Alex", "Late");
        host.tick(2);
        assertTrue(out.toString().contains("<Alex> Late"));
        assertEquals("Diamond", item.getName());
    }

    @Test
    void newIconKeepsOrDropsTheCustomItemLink() throws Exception {
        host.line("custom moon_gem EMERALD Moon Gem");
        PoolItem item = addToPool(Material.DIAMOND, "Diamond", 100);
        openAdmin("Alex");
        click("Alex", 10);
        click("Alex", 10);

        host.line("hand Alex custom:moon_gem");
        click("Alex", 22);
        assertEquals("moon_gem", item.getCustomId());

        host.player("Alex").getInventory().setItem(0, new ItemStack(Material.EMERALD));
        click("Alex", 22);
        assertEquals("", item.getCustomProvider());
        assertEquals("", item.getCustomId());
    }

    @Test
    void commandAnswersTheConsoleTheUnpermittedAndAnEmptyPool() throws Exception {
        host.line("/nightmarket");
        assertTrue(out.toString().contains("[Console] [Night Market] Only players can do that."));
        join("Alex", 0);
        host.command("Alex", "/nightmarket reload");
        assertEquals(P + "You do not have permission to do that.", lastMessage("Alex"));
        host.command("Alex", "/nightmarket shop");
        assertEquals(P + "Usage: /nightmarket [admin|reload]", lastMessage("Alex"));

        host.command("Alex", "/nightmarket");
        await(() -> lastMessage("Alex").equals(P + "The night market has nothing to offer yet."));
        assertEquals("", title("Alex"));
    }
}
