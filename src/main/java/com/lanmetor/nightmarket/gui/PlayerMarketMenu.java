/*
 * Shows one player's market as cards laid over the 28 inner slots of a six-row inventory, under a
 * header giving the entry count and the time to reset. Each entry is drawn from its state: sold
 * cards have no handler, revealed cards open a purchase confirmation, and hidden cards start a
 * timed reveal. The reveal plays colored frames on a repeating task, then marks the entry revealed
 * through the market service and redraws that single card, replacing its click handler. The
 * revealing set, shared by clicks and running tasks, stops one card from animating twice.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.model.PlayerMarket;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.NumberUtil;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;
import com.lanmetor.nightmarket.util.TimeUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The interactive market GUI seen by players. Unrevealed cards are hidden behind a
 * purple pane; clicking one triggers a short flashing reveal, after which the
 * item and its discounted price are shown.
 */
public class PlayerMarketMenu extends Menu {

    private static final int SIZE = 54;
    private static final int INFO_SLOT = 4;
    private static final int CLOSE_SLOT = 49;

    /**
     * Played in order, one per timer run; the array length sets how many runs pass before the
     * reveal completes.
     */
    private static final Material[] REVEAL_FRAMES = {
            Material.MAGENTA_STAINED_GLASS_PANE,
            Material.PINK_STAINED_GLASS_PANE,
            Material.ORANGE_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE,
            Material.LIME_STAINED_GLASS_PANE
    };

    private final PlayerMarket market;
    /**
     * Maps an entry's slot index to a raw inventory slot; filled once in the constructor from
     * innerSlots(6).
     */
    private final List<Integer> contentSlots;
    /** Slots currently playing the reveal animation – prevents double-starting. */
    private final Set<Integer> revealing = new HashSet<>();

    public PlayerMarketMenu(NightMarketPlugin plugin, Player player, PlayerMarket market) {
        super(plugin, player);
        this.market = market;
        this.contentSlots = innerSlots(6);
    }

    @Override protected Component title() { return lang.component("market.title"); }
    @Override protected int size() { return SIZE; }

    @Override
    protected void decorate() {
        // Info header
        set(INFO_SLOT, new ItemBuilder(Material.NETHER_STAR)
                .name(lang.component("market.info-name"))
                .lore(lang.componentList("market.info-lore", Placeholders.empty()
                        .and("market_size", String.valueOf(market.getEntries().size()))
                        .and("time_left", TimeUtil.formatDuration(lang, market.millisUntilReset()))))
                .build());

        for (MarketEntry entry : market.getEntries()) {
            renderEntry(entry);
        }

        setCloseButton(CLOSE_SLOT);
        fillEmpty();
    }

    /**
     * An entry's slot is a position in contentSlots, not a raw slot: index 0 gives 10, index 6
     * gives 16 and index 7 gives 19. Indices outside 0 to 27 give -1.
     */
    private int rawSlotFor(MarketEntry entry) {
        int index = entry.getSlot();
        if (index < 0 || index >= contentSlots.size()) return -1;
        return contentSlots.get(index);
    }

    /** Renders a single entry card according to its current state. */
    private void renderEntry(MarketEntry entry) {
        int slot = rawSlotFor(entry);
        // Entries whose index has no content slot are not drawn, and fillEmpty later puts a pane
        // in their place.
        if (slot < 0) return;

        // Sold-out is tested before revealed, so a sold card never gets a click handler even if it
        // was revealed.
        if (entry.isSoldOut()) {
            set(slot, soldItem(entry));
        } else if (entry.isRevealed()) {
            set(slot, revealedItem(entry), e -> openMenu(new PurchaseConfirmMenu(plugin, player, market, entry)));
        } else {
            set(slot, lockedItem(), e -> startReveal(entry));
        }
    }

    private ItemStack lockedItem() {
        return new ItemBuilder(Material.PURPLE_STAINED_GLASS_PANE)
                .name(lang.component("market.card-locked-name"))
                .lore(lang.componentList("market.card-locked-lore"))
                .build();
    }

    private ItemStack revealedItem(MarketEntry entry) {
        return new ItemBuilder(entry.getItemStack())
                .name(TextUtil.parse(entry.getItemName()))
                .lore(lang.componentList("market.card-revealed-lore", pricePlaceholders(entry)))
                .build();
    }

    private ItemStack soldItem(MarketEntry entry) {
        return new ItemBuilder(entry.getItemStack())
                .name(lang.component("market.card-sold-name"))
                .lore(lang.componentList("market.card-sold-lore"))
                .build();
    }

    private Placeholders pricePlaceholders(MarketEntry entry) {
        return Placeholders.empty()
                .and("item_name", entry.getItemName())
                .and("original_price", plugin.economy().format(entry.getOriginalPrice()))
                .and("final_price", plugin.economy().format(entry.getFinalPrice()))
                .and("discount", NumberUtil.pretty(entry.getDiscount()));
    }

    /** Starts the flashing animation for a hidden card, then reveals it. */
    private void startReveal(MarketEntry entry) {
        // Keyed by entry index; a second click while the animation runs, or a click on an already
        // revealed card, does nothing.
        if (entry.isRevealed() || revealing.contains(entry.getSlot())) return;
        int slot = rawSlotFor(entry);
        if (slot < 0) return;
        // Marked before the task is scheduled, so clicks during the first three-tick delay are
        // ignored too.
        revealing.add(entry.getSlot());

        // First run after 3 ticks, then every 3 ticks: frames show at ticks 3, 6, 9, 12 and 15,
        // and the reveal happens at tick 18.
        new BukkitRunnable() {
            int frame = 0;

            @Override
            public void run() {
                // Abort if the menu was closed or replaced in the meantime.
                if (!isStillOpen()) {
                    // Stopping here never calls setRevealed, so the card stays locked; removing
                    // the index lets a later click start it again.
                    cancel();
                    revealing.remove(entry.getSlot());
                    return;
                }
                if (frame < REVEAL_FRAMES.length) {
                    // Writes the frame straight to the inventory rather than through set, so the
                    // slot keeps its startReveal handler, which the guard above turns into a
                    // no-op.
                    inventory.setItem(slot, new ItemBuilder(REVEAL_FRAMES[frame])
                            .name(lang.component("market.card-revealing-name"))
                            .build());
                    frame++;
                    return;
                }
                cancel();
                revealing.remove(entry.getSlot());
                // The entry is marked revealed first, so renderEntry takes the revealed branch and
                // its purchase handler overwrites the old one in actions.
                plugin.markets().setRevealed(market, entry);
                renderEntry(entry);
            }
        }.runTaskTimer(plugin, 3L, 3L);
    }

    /** Whether this menu is still the player's open inventory. */
    private boolean isStillOpen() {
        // Compares holder identity, so even a new instance of this same menu class counts as
        // closed and aborts any running reveal.
        return player.getOpenInventory().getTopInventory().getHolder() == this;
    }
}
