package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.lang.LangManager;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Base abstraction for every inventory GUI.
 *
 * Each Menu is responsible for building its own inventory, registering the
 * per-slot handlers it cares about through {@link #set(int, ItemStack, Consumer)},
 * and reacting to clicks that arrive at its inventory.
 */
public abstract class Menu implements InventoryHolder {

    protected final NightMarketPlugin plugin;
    protected final LangManager lang;
    protected final Player player;

    /** The inventory, created by {@link #open()}. */
    protected Inventory inventory;
    /**
     * Maps raw slot index to its click handler. Only slots registered through set with a non-null
     * handler appear here, so clicks on filler or decorative slots do nothing.
     */
    protected final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();

    protected Menu(NightMarketPlugin plugin, Player player) {
        this.plugin = plugin;
        this.lang = plugin.lang();
        this.player = player;
    }

    /** Component title of the inventory. */
    protected abstract Component title();

    /** Inventory size (multiple of 9). */
    protected abstract int size();

    /** Places items and handlers into the inventory. */
    protected abstract void decorate();

    /** Clears all slots and handlers, then re-decorates. */
    public void refresh() {
        // Handlers are dropped before re-decorating so a slot that no longer has a button cannot
        // keep firing a stale handler from the previous layout.
        actions.clear();
        // Clearing first also matters for fillEmpty, which only fills slots that are null; without
        // it old items would survive the redraw.
        inventory.clear();
        decorate();
    }

    /** Creates the inventory and opens it for the player. */
    public void open() {
        // This menu is passed as the holder, which is how the holder-identity checks elsewhere
        // recognise that this menu is still the one on screen.
        this.inventory = Bukkit.createInventory(this, size(), title());
        decorate();
        player.openInventory(inventory);
    }

    /** Opens another menu on the next server tick. */
    protected void openMenu(Menu menu) {
        // Deferred by one tick because open is usually reached from inside a click handler;
        // opening a new inventory while the click event is still being processed is avoided this
        // way.
        Bukkit.getScheduler().runTask(plugin, menu::open);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Handles a click happening in this menu's inventory. Always cancels the event. */
    public void handleClick(InventoryClickEvent event) {
        // Cancelled before any checks so items can never be taken or moved, including shift-clicks
        // from the player's own inventory into the menu.
        event.setCancelled(true);
        // Reference comparison: only clicks on this exact inventory instance dispatch handlers.
        if (event.getClickedInventory() == null || event.getClickedInventory() != inventory) {
            return; // the player's own inventory – ignore, but it stays cancelled.
        }
        // Raw slot equals the top-inventory index here because the clicked inventory was just
        // checked to be the menu itself.
        Consumer<InventoryClickEvent> action = actions.get(event.getRawSlot());
        if (action != null) {
            action.accept(event);
        }
    }

    /** Called when the inventory is closed; sub-menus override to clean up. */
    public void onClose() {
        // default: nothing
    }

    /* ------------------------------------------------------------------
     *  Slot helpers shared by all menus
     * ------------------------------------------------------------------ */

    /** Places an item in a slot and registers an optional click handler. */
    protected void set(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        // A slot given a null handler keeps any handler already registered for it; refresh clears
        // the map first to avoid that.
        inventory.setItem(slot, item);
        if (handler != null) {
            actions.put(slot, handler);
        }
    }

    /** Places a decorative item with no handler. */
    protected void set(int slot, ItemStack item) {
        set(slot, item, null);
    }

    /** Returns a fresh copy of the standard filler pane. */
    protected ItemStack filler() {
        return new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(lang.component("buttons.filler-name"))
                .build();
    }

    /** Fills every empty slot with the filler pane. */
    protected void fillEmpty() {
        // One filler instance is reused for every empty slot.
        ItemStack filler = filler();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, filler);
            }
        }
    }

    /** Adds a "close" button. */
    protected void setCloseButton(int slot) {
        set(slot, new ItemBuilder(Material.BARRIER)
                .name(lang.component("buttons.close-name"))
                .lore(lang.componentList("buttons.close-lore"))
                .build(), e -> player.closeInventory());
    }

    /** Adds a "back" button that opens the given menu. */
    protected void setBackButton(int slot, Menu target) {
        set(slot, new ItemBuilder(Material.ARROW)
                .name(lang.component("buttons.back-name"))
                .lore(lang.componentList("buttons.back-lore"))
                .build(), e -> openMenu(target));
    }

    /** Adds a "next page" button. */
    protected void setNextButton(int slot, int nextPageDisplay, Runnable onClick) {
        set(slot, new ItemBuilder(Material.SPECTRAL_ARROW)
                .name(lang.component("buttons.next-page-name"))
                .lore(lang.componentList("buttons.next-page-lore",
                        Placeholders.of("next_page", String.valueOf(nextPageDisplay))))
                .build(), e -> onClick.run());
    }

    /** Adds a "previous page" button. */
    protected void setPrevButton(int slot, int prevPageDisplay, Runnable onClick) {
        set(slot, new ItemBuilder(Material.SPECTRAL_ARROW)
                .name(lang.component("buttons.prev-page-name"))
                .lore(lang.componentList("buttons.prev-page-lore",
                        Placeholders.of("prev_page", String.valueOf(prevPageDisplay))))
                .build(), e -> onClick.run());
    }

    /** Adds a "Page X of Y" indicator (no handler). */
    protected void setPageIndicator(int slot, int page, int pages) {
        set(slot, new ItemBuilder(Material.PAPER)
                .name(lang.component("buttons.page-indicator-name",
                        Placeholders.empty()
                                .and("page", String.valueOf(page))
                                .and("pages", String.valueOf(pages))))
                .build());
    }

    /**
     * Slots usable for content: everything except the outer border of an inventory
     * with the given number of rows.
     */
    protected List<Integer> innerSlots(int rows) {
        List<Integer> slots = new ArrayList<>();
        // Skips the first and last rows and columns 0 and 8. For 6 rows this yields rows 1 to 4 by
        // 7 columns, 28 slots, starting at 10 and ending at 43.
        for (int row = 1; row < rows - 1; row++) {
            for (int col = 1; col < 8; col++) {
                slots.add(row * 9 + col);
            }
        }
        return slots;
    }
}
