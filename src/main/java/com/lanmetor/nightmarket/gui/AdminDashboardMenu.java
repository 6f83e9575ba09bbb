/*
 * Builds the 27-slot admin hub, where four buttons open the item pool at page 0, market settings,
 * player management and language menus, and a stats tile shows the market and pool counts. The
 * pool size is read once per decorate and used by both stats renders. The market count instead
 * arrives through the callback given to plugin.markets().countMarkets, so the tile is first drawn
 * with a placeholder and redrawn once the count comes in.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class AdminDashboardMenu extends Menu {

    private static final int SIZE = 27;
    private static final int POOL_SLOT = 10;
    private static final int SETTINGS_SLOT = 12;
    private static final int PLAYERS_SLOT = 14;
    private static final int LANGUAGE_SLOT = 16;
    private static final int STATS_SLOT = 22;
    private static final int CLOSE_SLOT = 26;

    public AdminDashboardMenu(NightMarketPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    protected Component title() {
        return lang.component("admin.dashboard-title");
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void decorate() {
        int poolSize = plugin.pool().size();

        set(POOL_SLOT, new ItemBuilder(Material.CHEST)
                .name(lang.component("admin.dashboard.pool-name"))
                .lore(lang.componentList("admin.dashboard.pool-lore",
                        Placeholders.of("market_size", String.valueOf(poolSize))))
                .build(), e -> openMenu(new ItemPoolMenu(plugin, player, 0)));

        set(SETTINGS_SLOT, new ItemBuilder(Material.COMPARATOR)
                .name(lang.component("admin.dashboard.settings-name"))
                .lore(lang.componentList("admin.dashboard.settings-lore"))
                .build(), e -> openMenu(new MarketSettingsMenu(plugin, player)));

        set(PLAYERS_SLOT, new ItemBuilder(Material.PLAYER_HEAD)
                .name(lang.component("admin.dashboard.players-name"))
                .lore(lang.componentList("admin.dashboard.players-lore"))
                .build(), e -> openMenu(new PlayerManagementMenu(plugin, player)));

        set(LANGUAGE_SLOT, new ItemBuilder(Material.BOOK)
                .name(lang.component("admin.dashboard.language-name"))
                .lore(lang.componentList("admin.dashboard.language-lore",
                        Placeholders.of("current_language", lang.displayName(lang.getActiveLanguage()))))
                .build(), e -> openMenu(new LanguageMenu(plugin, player)));

        // Stats show a placeholder until the market count callback below fills it in.
        renderStats(poolSize, -1);
        setCloseButton(CLOSE_SLOT);
        fillEmpty();

        // The callback can run after the player has moved on to another menu. Comparing the open
        // top inventory's holder with this dashboard means the count is drawn only while this same
        // menu is still showing.
        plugin.markets().countMarkets(count -> {
            if (player.getOpenInventory().getTopInventory().getHolder() == this) {
                renderStats(poolSize, count);
            }
        });
    }

    /**
     * Writes the tile with inventory.setItem and attaches no click action, so the count callback
     * can call it again to replace the tile in place.
     */
    private void renderStats(int poolSize, int marketCount) {
        // A negative count means the count has not loaded yet: -1 shows "...", while a real 0
        // shows "0".
        String markets = marketCount < 0 ? "..." : String.valueOf(marketCount);
        inventory.setItem(STATS_SLOT, new ItemBuilder(Material.KNOWLEDGE_BOOK)
                .name(lang.component("admin.dashboard.stats-name"))
                .lore(lang.componentList("admin.dashboard.stats-lore",
                        Placeholders.empty()
                                .and("market_size", markets)
                                .and("pool_size", String.valueOf(poolSize))))
                .build());
    }
}
