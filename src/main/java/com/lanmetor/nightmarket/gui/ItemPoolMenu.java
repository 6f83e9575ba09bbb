/*
 * Pages through plugin.pool().getAll(), placing entries in the inner slots of a 54-slot inventory
 * and controls in the bottom row. The page field is clamped in decorate against the current pool
 * size, then moved by the prev and next buttons before refresh(). Clicking an entry either deletes
 * it or opens ItemEditMenu for its id. Both add buttons create entries through pool().add, which
 * hands the created PoolItem to a callback where follow-up changes are applied and saved.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.PoolItem;
import com.lanmetor.nightmarket.model.RewardType;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The item pool manager. Lists every item in the admin pool with click to
 * edit, shift+right-click to delete, buttons to add the held item or a
 * command reward, and a double-chest style pagination layout.
 */
public class ItemPoolMenu extends Menu {

    private static final int SIZE = 54;
    private static final int PREV_SLOT = 45;
    private static final int ADD_COMMAND_SLOT = 47;
    private static final int BACK_SLOT = 48;
    private static final int PAGE_SLOT = 49;
    private static final int CLOSE_SLOT = 50;
    private static final int ADD_SLOT = 51;
    private static final int NEXT_SLOT = 53;

    /**
     * The number of inner slots sets how many entries fit on one page.
     */
    private final List<Integer> contentSlots = innerSlots(6);
    private int page;

    public ItemPoolMenu(NightMarketPlugin plugin, Player player, int page) {
        super(plugin, player);
        // A negative page from a caller is raised to 0. A page that is too high is lowered later
        // in decorate, once the pool size is known.
        this.page = Math.max(0, page);
    }

    @Override
    protected Component title() {
        return lang.component("admin.pool-title");
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void decorate() {
        List<PoolItem> all = plugin.pool().getAll();
        int perPage = contentSlots.size();
        // There is always at least one page, so an empty pool still shows page 1 of 1. With 28
        // content slots, for example, 30 items give ceil(30 / 28) = 2 pages.
        int pages = Math.max(1, (int) Math.ceil((double) all.size() / perPage));
        // The stored page can be past the end after deletions shrink the pool. For example,
        // removing the only entry on page 2 of 2 drops the view back to page 1.
        if (page >= pages) {
            page = pages - 1;
        }

        int start = page * perPage;
        for (int i = 0; i < perPage; i++) {
            int index = start + i;
            int slot = contentSlots.get(i);
            if (index < all.size()) {
                PoolItem item = all.get(index);
                set(slot, entryItem(item), e -> {
                    // Shift+right-click is tested first because it is also a right click and would
                    // otherwise fall into the edit branch.
                    if (e.isShiftClick() && e.isRightClick()) {
                        plugin.pool().delete(item.getId());
                        plugin.lang().send(player, "admin.pool.delete-success",
                                Placeholders.of("item_name", item.getName()));
                        refresh();
                    } else if (e.isLeftClick() || e.isRightClick()) {
                        openMenu(new ItemEditMenu(plugin, player, item.getId()));
                    }
                });
            }
        }

        if (all.isEmpty()) {
            set(22, new ItemBuilder(Material.LIGHT_GRAY_STAINED_GLASS_PANE)
                    .name(lang.component("admin.pool.empty")).build());
        }

        if (page > 0) {
            // The prev and next buttons get 1-based page numbers: on index 2, shown as page 3,
            // prev gets page = 2 and next gets page + 2 = 4.
            setPrevButton(PREV_SLOT, page, () -> {
                page--;
                refresh();
            });
        }
        if (page < pages - 1) {
            setNextButton(NEXT_SLOT, page + 2, () -> {
                page++;
                refresh();
            });
        }
        setPageIndicator(PAGE_SLOT, page + 1, pages);
        setBackButton(BACK_SLOT, new AdminDashboardMenu(plugin, player));
        setCloseButton(CLOSE_SLOT);

        set(ADD_SLOT, new ItemBuilder(Material.EMERALD)
                .name(lang.component("admin.pool.add-name"))
                .lore(lang.componentList("admin.pool.add-lore"))
                .build(), e -> addHeldItem());

        set(ADD_COMMAND_SLOT, new ItemBuilder(Material.COMMAND_BLOCK)
                .name(lang.component("admin.pool.add-command-name"))
                .lore(lang.componentList("admin.pool.add-command-lore"))
                .build(), e -> addCommandReward());

        fillEmpty();
    }

    private ItemStack entryItem(PoolItem item) {
        return new ItemBuilder(item.getItemStack())
                .name(TextUtil.parse(item.getName()))
                .lore(lang.componentList("admin.pool.entry-lore",
                        Placeholders.empty()
                                .and("id", String.valueOf(item.getId()))
                                .and("category", item.getCategory())
                                .and("price", plugin.economy().format(item.getBasePrice()))))
                .build();
    }

    private void addHeldItem() {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType().isAir()) {
            plugin.lang().send(player, "admin.pool.add-empty-hand");
            return;
        }
        String name = defaultName(hand);
        // The custom identity is worked out now, from the stack held at click time, and used later
        // in the add callback. A null result means a plain item.
        String[] custom = plugin.customItems() == null ? null
                : plugin.customItems().split(plugin.customItems().identify(hand));

        // New entries start at a base price of 100.0 in the "general" category and store a clone
        // of the held stack.
        plugin.pool().add(hand.clone(), name, 100.0, "general", created -> {
            if (created != null) {
                if (custom != null) {
                    created.setCustomProvider(custom[0]);
                    created.setCustomId(custom[1]);
                    plugin.pool().update(created);
                    plugin.lang().send(player, "admin.pool.add-custom-success",
                            Placeholders.empty()
                                    .and("item_name", created.getName())
                                    .and("category", custom[0]));
                } else {
                    plugin.lang().send(player, "admin.pool.add-success",
                            Placeholders.of("item_name", created.getName()));
                }
            }
            // The callback may run after the player has left this menu, so the list is refreshed
            // only while it is still the open top inventory.
            if (player.getOpenInventory().getTopInventory().getHolder() == this) {
                refresh();
            }
        });
    }

    private void addCommandReward() {
        ItemStack icon = new ItemStack(Material.COMMAND_BLOCK);
        String name = TextUtil.plain(lang.component("admin.pool.command-default-name"));
        plugin.pool().add(icon, name, 100.0, "command", created -> {
            if (created == null) {
                return;
            }
            // pool().add takes no reward type, so the type is set on the created entry and saved
            // with a second update. The admin then goes straight to its edit screen to enter the
            // command.
            created.setRewardType(RewardType.COMMAND);
            plugin.pool().update(created);
            plugin.lang().send(player, "admin.pool.add-command-success",
                    Placeholders.of("item_name", created.getName()));
            openMenu(new ItemEditMenu(plugin, player, created.getId()));
        });
    }

    /**
     * Uses the item's display name as plain text when it has one. Otherwise it turns the material
     * name into words: DIAMOND_SWORD becomes "diamond sword" and then "Diamond Sword". The cap
     * flag is set after each space and cleared only by a letter, so a digit at the start of a word
     * leaves the next letter capitalised.
     */
    private String defaultName(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return TextUtil.plain(meta.displayName());
        }
        String type = stack.getType().name().toLowerCase().replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        boolean cap = true;
        for (char c : type.toCharArray()) {
            if (cap && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                cap = false;
            } else {
                sb.append(c);
            }
            if (c == ' ') {
                cap = true;
            }
        }
        return sb.toString();
    }
}
