/*
 * Checks how the running plug-in prices offers, formats time left and picks texts. The pricing
 * tests set the discount bounds and the pool first, then draw fresh markets; each check reads the
 * discount and prices of every drawn entry. The text test writes a partial language file into the
 * data folder, then reloads the language and reads texts from it, from the default texts, or as
 * the bare key.
 */
package com.lanmetor.nightmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanmetor.nightmarket.lang.LangManager;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.util.TextUtil;
import com.lanmetor.nightmarket.util.TimeUtil;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** How offers are priced, how time left reads, and where texts come from. */
class MarketRulesTest extends ServerTest {

    /**
     * Each call uses a new random id, so every draw builds a market for a different player and
     * none has to join.
     */
    List<MarketEntry> draw() {
        return plugin.markets().generateAndCache(UUID.randomUUID()).getEntries();
    }

    @Test
    void discountsAreWholePercentsBetweenTheRoundedBoundsEvenWhenSwapped() throws Exception {
        for (int i = 0; i < 4; i++) {
            addToPool(Material.STONE, "Stone " + i, 9.99);
        }
        // Min is above max on purpose: the test expects the bounds swapped and rounded, 12.6 up to
        // 13 and 20.4 down to 20.
        plugin.config().setDiscountMin(20.4);
        plugin.config().setDiscountMax(12.6);

        Set<Double> seen = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            for (MarketEntry entry : draw()) {
                double d = entry.getDiscount();
                assertTrue(d >= 13 && d <= 20 && d == Math.rint(d), "discount " + d);
                // Price is the original times (100 − d) in hundredths, rounded to whole cents: at
                // d = 15, 9.99 × 85 = 849.15, rounded to 849, gives 8.49.
                assertEquals(Math.round(9.99 * (100 - d)) / 100.0, entry.getFinalPrice(), 1e-9);
                seen.add(d);
            }
        }
        // Both rounded bounds are reachable.
        assertTrue(seen.contains(13.0) && seen.contains(20.0), "seen " + seen);
    }

    @Test
    void equalBoundsGiveThatDiscountAndThePriceRoundsToCents() throws Exception {
        addToPool(Material.STONE, "Stone", 9.99);
        fixDiscount(33);

        MarketEntry entry = draw().get(0);

        assertEquals(33, entry.getDiscount());
        // 9.99 × 67 = 669.33 hundredths, rounded to 669, so 6.69.
        assertEquals(6.69, entry.getFinalPrice());
        assertEquals(9.99, entry.getOriginalPrice());
    }

    @Test
    void timeLeftShowsTheTwoLargestUnitsOrSecondsAlone() {
        LangManager lang = plugin.lang();
        assertEquals("now", TimeUtil.formatDuration(lang, 0));
        // Partial seconds are dropped, not rounded: 45,999 ms reads 45s.
        assertEquals("45s", TimeUtil.formatDuration(lang, 45_999));
        // Seconds show only when under a minute: 61 seconds reads 1m, not 1m 1s.
        assertEquals("1m", TimeUtil.formatDuration(lang, 61_000));
        assertEquals("1h 1m", TimeUtil.formatDuration(lang, 3_661_000));
        // 90,061,000 ms is 1 d 1 h 1 m 1 s, and only days and hours remain.
        assertEquals("1d 1h", TimeUtil.formatDuration(lang, 90_061_000));
    }

    @Test
    void textsFallBackToEnglishThenToTheKey() throws Exception {
        Files.writeString(plugin.getDataFolder().toPath().resolve("lang/xx_XX.yml"),
                "market:\n  title: \"Marché\"\n  info-lore: []\n");
        LangManager lang = plugin.lang();

        lang.reload("xx_XX");
        assertEquals("xx_XX", lang.getActiveLanguage());
        assertEquals("Marché", TextUtil.plain(lang.component("market.title")));
        assertEquals("Your Night Market", TextUtil.plain(lang.component("market.info-name")));
        // An empty list in the language file still falls back: the default info-lore has three
        // lines.
        assertEquals(3, lang.componentList("market.info-lore").size());
        assertEquals("no.such.key", TextUtil.plain(lang.component("no.such.key")));

        lang.reload("zz_ZZ");
        // A language with no file makes the default language active again.
        assertEquals(LangManager.DEFAULT_LANGUAGE, lang.getActiveLanguage());
    }
}
