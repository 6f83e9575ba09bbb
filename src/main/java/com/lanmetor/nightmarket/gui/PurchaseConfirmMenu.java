/*
 * Three-row confirmation screen for one market entry, showing the item and its prices between a
 * green confirm button and a red cancel button. Both buttons return to a new PlayerMarketMenu over
 * the same market object one tick later. Confirm first passes the player, market and entry to the
 * purchase service.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.model.PlayerMarket;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.NumberUtil;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Asks the player to confirm a purchase.
 */
public class PurchaseConfirmMenu extends Menu {

    private static final int SIZE = 27;
    private static final int INFO_SLOT = 13;
    private static final int YES_SLOT = 11;
    private static final int NO_SLOT = 15;

    private final PlayerMarket market;
    private final MarketEntry entry;

    public PurchaseConfirmMenu(NightMarketPlugin plugin, Player player, PlayerMarket market, MarketEntry entry) {
        super(plugin, player);
        this.market = market;
        this.entry = entry;
    }

    @Override protected Component title() { return lang.component("purchase.confirm-title"); }
    @Override protected int size() { return SIZE; }

    @Override
    protected void decorate() {
        // Built once and shared by the info and confirm lore, so both show the same formatted
        // prices and discount.
        Placeholders ph = pricePlaceholders();

        set(INFO_SLOT, new ItemBuilder(entry.getItemStack())
                .name(TextUtil.parse(entry.getItemName()))
                .lore(lang.componentList("purchase.confirm-info-lore", ph))
                .build());

        set(YES_SLOT, new ItemBuilder(Material.LIME_CONCRETE)
                .name(lang.component("purchase.confirm-yes-name"))
                .lore(lang.componentList("purchase.confirm-yes-lore", ph))
                .build(), e -> confirm());

        set(NO_SLOT, new ItemBuilder(Material.RED_CONCRETE)
                .name(lang.component("purchase.confirm-no-name"))
                .lore(lang.componentList("purchase.confirm-no-lore"))
                .build(), e -> back());

        // Covers the 24 slots left after the info item and the two buttons.
        fillEmpty();
    }

    private void confirm() {
        // Perform the purchase, then return to the shop.
        plugin.purchases().purchase(player, market, entry);
        // Reopens the market whatever the purchase outcome, and the new menu draws each card from
        // the entry's state at that moment.
        openMenu(new PlayerMarketMenu(plugin, player, market));
    }

    private void back() {
        openMenu(new PlayerMarketMenu(plugin, player, market));
    }

    private Placeholders pricePlaceholders() {
        // Both prices go through the economy's formatter and the discount through
        // NumberUtil.pretty, matching the placeholders the market cards use.
        return Placeholders.empty()
                .and("item_name", entry.getItemName())
                .and("original_price", plugin.economy().format(entry.getOriginalPrice()))
                .and("final_price", plugin.economy().format(entry.getFinalPrice()))
                .and("discount", NumberUtil.pretty(entry.getDiscount()));
    }
}
