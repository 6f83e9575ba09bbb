/*
 * Shows and edits one pool entry, looked up by id on every decorate so each render reflects the
 * pool's current state. Name, price, category and reward command are entered through
 * plugin.chatInput(). Its success callback changes the PoolItem, saves it with pool().update and
 * builds a fresh menu, and the second callback reopens without changes. The icon and reward-type
 * buttons need no chat input, save at once and call refresh() instead. Deleting the entry, or
 * finding it gone, leads back to the first page of ItemPoolMenu.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.PoolItem;
import com.lanmetor.nightmarket.model.RewardType;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemEditMenu extends Menu {

    private static final int SIZE = 45;
    private static final int PREVIEW_SLOT = 4;
    private static final int NAME_SLOT = 19;
    private static final int PRICE_SLOT = 20;
    private static final int CATEGORY_SLOT = 21;
    private static final int ICON_SLOT = 22;
    private static final int REWARD_TYPE_SLOT = 23;
    private static final int REWARD_VALUE_SLOT = 24;
    private static final int BACK_SLOT = 36;
    private static final int DELETE_SLOT = 40;
    private static final int CLOSE_SLOT = 44;

    /**
     * Only the id is kept, not the PoolItem, so every reopened or refreshed menu looks the entry
     * up again.
     */
    private final int itemId;

    public ItemEditMenu(NightMarketPlugin plugin, Player player, int itemId) {
        super(plugin, player);
        this.itemId = itemId;
    }

    @Override
    protected Component title() {
        return lang.component("admin.item-edit-title");
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void decorate() {
        PoolItem item = plugin.pool().getById(itemId);
        // A null lookup means the id is no longer in the pool, so the admin is sent to page 0 of
        // the pool list and no buttons are placed.
        if (item == null) {
            openMenu(new ItemPoolMenu(plugin, player, 0));
            return;
        }

        set(PREVIEW_SLOT, new ItemBuilder(item.getItemStack())
                .name(TextUtil.parse(item.getName()))
                .lore(lang.componentList("admin.pool.entry-lore", entryPlaceholders(item)))
                .build());

        set(NAME_SLOT, new ItemBuilder(Material.NAME_TAG)
                .name(lang.component("admin.item-edit.name-button"))
                .lore(lang.componentList("admin.item-edit.name-lore",
                        Placeholders.of("item_name", item.getName())))
                .build(), e -> requestName(item));

        set(PRICE_SLOT, new ItemBuilder(Material.GOLD_INGOT)
                .name(lang.component("admin.item-edit.price-button"))
                .lore(lang.componentList("admin.item-edit.price-lore",
                        Placeholders.of("price", plugin.economy().format(item.getBasePrice()))))
                .build(), e -> requestPrice(item));

        set(CATEGORY_SLOT, new ItemBuilder(Material.BOOKSHELF)
                .name(lang.component("admin.item-edit.category-button"))
                .lore(lang.componentList("admin.item-edit.category-lore",
                        Placeholders.of("category", item.getCategory())))
                .build(), e -> requestCategory(item));

        set(ICON_SLOT, new ItemBuilder(Material.ITEM_FRAME)
                .name(lang.component("admin.item-edit.icon-button"))
                .lore(lang.componentList("admin.item-edit.icon-lore"))
                .build(), e -> updateIcon(item));

        set(REWARD_TYPE_SLOT, new ItemBuilder(Material.LEVER)
                .name(lang.component("admin.item-edit.reward-type-button"))
                .lore(lang.componentList("admin.item-edit.reward-type-lore",
                        Placeholders.empty().and("reward_type", rewardTypeName(item.getRewardType()))))
                .build(), e -> cycleRewardType(item));

        // The reward value button is placed only for COMMAND rewards; for ITEM rewards this slot
        // is left to fillEmpty.
        if (item.getRewardType() == RewardType.COMMAND) {
            set(REWARD_VALUE_SLOT, new ItemBuilder(Material.COMMAND_BLOCK)
                    .name(lang.component("admin.item-edit.reward-command-button"))
                    .lore(lang.componentList("admin.item-edit.reward-command-lore",
                            Placeholders.of("reward_value", item.getRewardValue().isEmpty()
                                    ? "-" : item.getRewardValue())))
                    .build(), e -> requestRewardCommand(item));
        }

        set(DELETE_SLOT, new ItemBuilder(Material.LAVA_BUCKET)
                .name(lang.component("admin.item-edit.delete-button"))
                .lore(lang.componentList("admin.item-edit.delete-lore"))
                .build(), e -> {
                    // Deletion takes effect on the first click. The message reads the name from
                    // the PoolItem captured by this lambda, which is still readable after the
                    // entry has left the pool.
                    plugin.pool().delete(item.getId());
                    plugin.lang().send(player, "admin.pool.delete-success",
                            Placeholders.of("item_name", item.getName()));
                    openMenu(new ItemPoolMenu(plugin, player, 0));
                });

        setBackButton(BACK_SLOT, new ItemPoolMenu(plugin, player, 0));
        setCloseButton(CLOSE_SLOT);
        fillEmpty();
    }

    /**
     * Uses the same id, category and formatted price keys that ItemPoolMenu fills for its entry
     * lore, so the preview here matches the list.
     */
    private Placeholders entryPlaceholders(PoolItem item) {
        return Placeholders.empty()
                .and("id", String.valueOf(item.getId()))
                .and("category", item.getCategory())
                .and("price", plugin.economy().format(item.getBasePrice()));
    }

    private String rewardTypeName(RewardType type) {
        if (type == RewardType.COMMAND) {
            return lang.string("admin.item-edit.reward-type-command", Placeholders.empty());
        }
        return lang.string("admin.item-edit.reward-type-item", Placeholders.empty());
    }

    /**
     * Building a new instance runs the id lookup again in the new menu's decorate. The chat
     * requests use this both after saving and as their second callback.
     */
    private void reopen() {
        openMenu(new ItemEditMenu(plugin, player, itemId));
    }

    private void requestName(PoolItem item) {
        plugin.chatInput().request(player, "input.item-name", input -> {
            // The raw text is stored; the preview later runs it through TextUtil.parse, so any
            // markup the admin types takes effect there.
            item.setName(input);
            plugin.pool().update(item);
            plugin.lang().send(player, "admin.item-edit.saved");
            reopen();
        }, this::reopen);
    }

    private void requestPrice(PoolItem item) {
        plugin.chatInput().request(player, "input.item-price", input -> {
            Double value = parseDouble(input);
            // Zero is allowed and negatives are refused: "0" saves a price of 0.0, while "-5"
            // sends the invalid-number message and reopens without saving.
            if (value == null || value < 0) {
                plugin.lang().send(player, "common.number-invalid", Placeholders.of("input", input));
                reopen();
                return;
            }
            item.setBasePrice(value);
            plugin.pool().update(item);
            plugin.lang().send(player, "admin.item-edit.saved");
            reopen();
        }, this::reopen);
    }

    private void requestCategory(PoolItem item) {
        plugin.chatInput().request(player, "input.item-category", input -> {
            item.setCategory(input);
            plugin.pool().update(item);
            plugin.lang().send(player, "admin.item-edit.saved");
            reopen();
        }, this::reopen);
    }

    private void updateIcon(PoolItem item) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType().isAir()) {
            plugin.lang().send(player, "admin.item-edit.icon-empty-hand");
            return;
        }
        // A clone is stored so later changes to the stack in the player's hand do not reach the
        // pool entry. The custom identity is then read from that same held stack.
        item.setItemStack(hand.clone());
        applyCustomIdentity(item, hand);
        plugin.pool().update(item);
        plugin.lang().send(player, "admin.item-edit.icon-updated");
        // No chat prompt was opened, so the current menu stays open and is refreshed.
        refresh();
    }

    private void cycleRewardType(PoolItem item) {
        RewardType next = item.getRewardType().next();
        item.setRewardType(next);
        // Switching to ITEM clears any stored command, so a later switch back to COMMAND starts
        // with an empty value shown as "-".
        if (next == RewardType.ITEM) {
            item.setRewardValue("");
        }
        plugin.pool().update(item);
        refresh();
    }

    private void requestRewardCommand(PoolItem item) {
        plugin.chatInput().request(player, "input.reward-command", input -> {
            // Spaces at the ends of the command are trimmed; the text in between is kept as typed.
            item.setRewardValue(input.trim());
            plugin.pool().update(item);
            plugin.lang().send(player, "admin.item-edit.saved");
            reopen();
        }, this::reopen);
    }

    /**
     * Keeps the provider and id fields in step with the new icon. Both are cleared when there is
     * no custom-item integration, when none is available, or when split gives null. Otherwise they
     * are set from the two parts that split returns.
     */
    private void applyCustomIdentity(PoolItem item, ItemStack hand) {
        if (plugin.customItems() == null || !plugin.customItems().isAnyAvailable()) {
            item.setCustomProvider("");
            item.setCustomId("");
            return;
        }
        String identifier = plugin.customItems().identify(hand);
        String[] parts = plugin.customItems().split(identifier);
        if (parts != null) {
            item.setCustomProvider(parts[0]);
            item.setCustomId(parts[1]);
        } else {
            item.setCustomProvider("");
            item.setCustomId("");
        }
    }

    /**
     * A comma is accepted as the decimal separator: "12,5" parses as 12.5, and "1,000" becomes
     * 1.0. Unparseable input, NaN and infinity give null.
     */
    private Double parseDouble(String input) {
        try {
            // Double.parseDouble also accepts exponent forms, so "1e3" gives 1000.0.
            double value = Double.parseDouble(input.replace(',', '.').trim());
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
