package com.lanmetor.nightmarket.market;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.model.PlayerMarket;
import com.lanmetor.nightmarket.model.RewardType;
import com.lanmetor.nightmarket.util.NumberUtil;
import com.lanmetor.nightmarket.util.Placeholders;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Validates and executes purchases. Serializes purchases per player with a
 * concurrent guard set and only marks an entry sold after a successful
 * withdrawal.
 */
public class PurchaseService {

    private final NightMarketPlugin plugin;

    /** Players currently processing a purchase (anti double-click / race). */
    private final Set<UUID> busy = ConcurrentHashMap.newKeySet();

    public PurchaseService(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    /** Result of a purchase attempt. */
    public enum Result {
        SUCCESS,
        /** For ITEM rewards: bought but items dropped at the player's feet. */
        DROPPED,
        NO_PERMISSION,
        ALREADY_SOLD,
        NOT_ENOUGH,
        INVENTORY_FULL,
        BUSY
    }

    /**
     * Attempts to purchase the given entry for the player.
     *
     * @param player the purchasing player.
     * @param market the currently viewed (cached) market.
     * @param entry  the target entry.
     * @return result type (SUCCESS / DROPPED on success).
     */
    public Result purchase(Player player,
                           PlayerMarket market,
                           MarketEntry entry) {
        UUID uuid = player.getUniqueId();
        // A failed add means the player already has a purchase in progress, so a double click
        // cannot buy twice.
        if (!busy.add(uuid)) {
            plugin.lang().send(player, "economy.purchase-busy");
            return Result.BUSY;
        }
        try {
            // 1. Permission re-check at purchase time.
            if (!player.hasPermission("nightmarket.use")) {
                plugin.lang().send(player, "common.no-permission");
                return Result.NO_PERMISSION;
            }

            // 2. Already sold?
            if (entry.isSoldOut()) {
                plugin.lang().send(player, "economy.already-sold");
                return Result.ALREADY_SOLD;
            }

            double price = entry.getFinalPrice();

            // 3. Balance check.
            if (!plugin.economy().has(player, price)) {
                plugin.lang().send(player, "economy.not-enough",
                        pricePlaceholders(entry));
                return Result.NOT_ENOUGH;
            }

            // 4. Inventory check for ITEM rewards (unless drop is enabled).
            ItemStack toGive = null;
            boolean inventoryHasSpace = true;
            if (entry.getRewardType() == RewardType.ITEM) {
                toGive = resolveItem(entry);
                inventoryHasSpace = hasInventorySpace(player, toGive);
                boolean dropIfFull = plugin.config().isDropIfInventoryFull();
                // With dropping enabled a full inventory does not block the purchase; the item is
                // dropped instead.
                if (!inventoryHasSpace && !dropIfFull) {
                    plugin.lang().send(player, "economy.inventory-full");
                    return Result.INVENTORY_FULL;
                }
            }

            // 5. Withdraw.
            if (!plugin.economy().withdraw(player, price)) {
                plugin.lang().send(player, "economy.not-enough",
                        pricePlaceholders(entry));
                return Result.NOT_ENOUGH;
            }

            // 6. Mark sold out (persisted) before handing over the goods.
            plugin.markets().setSoldOut(market, entry);

            // 7. Deliver the reward.
            Result outcome = Result.SUCCESS;
            // Any reward type other than COMMAND is delivered as an item, using the stack resolved
            // in step 4.
            if (entry.getRewardType() == RewardType.COMMAND) {
                runCommands(player, entry);
            } else {
                if (inventoryHasSpace) {
                    Map<Integer, ItemStack> leftover =
                            player.getInventory().addItem(toGive);
                    // addItem returns what did not fit; that remainder is dropped rather than
                    // lost.
                    if (!leftover.isEmpty()) {
                        // Defensive: something filled up between check and add.
                        for (ItemStack rest : leftover.values()) {
                            player.getWorld().dropItemNaturally(
                                    player.getLocation(), rest);
                        }
                        outcome = Result.DROPPED;
                    }
                } else {
                    player.getWorld().dropItemNaturally(player.getLocation(), toGive);
                    outcome = Result.DROPPED;
                }
            }

            plugin.lang().send(player, "economy.purchase-success", pricePlaceholders(entry));
            if (outcome == Result.DROPPED) {
                plugin.lang().send(player, "economy.item-dropped");
            }
            return outcome;
        } finally {
            // Always releases the guard, including on early returns and exceptions.
            busy.remove(uuid);
        }
    }

    /**
     * Executes the configured reward command(s). Multiple commands are
     * separated by {@code ";;"} and run as console. Placeholders: {@code {player}},
     * {@code %player%}, {@code {player_name}}, {@code %player_name%}, {@code {uuid}},
     * {@code %uuid%}, {@code {item_name}}, {@code %item_name%}, {@code {price}}, {@code %price%}.
     */
    private void runCommands(Player player, MarketEntry entry) {
        String raw = entry.getRewardValue();
        // An empty or blank command value delivers nothing, though the player has already paid.
        if (raw == null || raw.trim().isEmpty()) return;
        for (String segment : raw.split(";;")) {
            String command = segment.trim();
            if (command.isEmpty()) continue;
            // Console dispatch expects no leading slash.
            if (command.startsWith("/")) command = command.substring(1);

            String playerName = player.getName();
            String uuid = player.getUniqueId().toString();
            // The raw final price is inserted unformatted, such as 162.5.
            String price = String.valueOf(entry.getFinalPrice());
            command = command
                    .replace("{player}", playerName)
                    .replace("%player%", playerName)
                    .replace("{player_name}", playerName)
                    .replace("%player_name%", playerName)
                    .replace("{uuid}", uuid)
                    .replace("%uuid%", uuid)
                    .replace("{item_name}", entry.getItemName())
                    .replace("%item_name%", entry.getItemName())
                    .replace("{price}", price)
                    .replace("%price%", price);

            try {
                // Each segment runs separately, so one failing command does not stop the rest.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            } catch (Throwable t) {
                // A misconfigured reward command must not crash the purchase flow.
                plugin.getLogger().warning("Reward command failed ('" + command + "'): " + t.getMessage());
            }
        }
    }

    /**
     * Resolves a purchasable {@link ItemStack}. Custom items are resolved fresh
     * from their provider when it is available; otherwise the snapshot stored
     * on the entry is used.
     */
    private ItemStack resolveItem(MarketEntry entry) {
        // Falls back to the stored snapshot when the provider is missing, unavailable or returns
        // null.
        if (entry.isCustom() && plugin.customItems() != null
                && plugin.customItems().isAvailable(entry.getCustomProvider())) {
            ItemStack live = plugin.customItems().resolve(entry.getCustomProvider(), entry.getCustomId());
            if (live != null) {
                // Preserve the original delivery amount.
                live.setAmount(Math.max(1, entry.getItemStack().getAmount()));
                return live;
            }
        }
        return entry.getItemStack();
    }

    /**
     * Rough check whether the inventory has room for the given amount of the
     * item. Walks storage contents and tracks remaining space per stack.
     */
    private boolean hasInventorySpace(Player player, ItemStack item) {
        int needed = item.getAmount();
        // Guards against a max stack size below one, so empty slots still add capacity.
        int maxStackSize = Math.max(1, item.getMaxStackSize());
        int free = 0;

        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType().isAir()) {
                // An empty slot can hold a full stack of the item.
                free += maxStackSize;
            } else if (slot.isSimilar(item)) {
                // Partially filled matching stacks contribute their remaining room; other items
                // add nothing.
                free += Math.max(0, maxStackSize - slot.getAmount());
            }
            // Returns as soon as there is enough room, without scanning the rest.
            if (free >= needed) return true;
        }
        return free >= needed;
    }

    private Placeholders pricePlaceholders(MarketEntry entry) {
        // Both price and final_price hold the same formatted final price.
        return Placeholders.empty()
                .and("item_name", entry.getItemName())
                .and("price", plugin.economy().format(entry.getFinalPrice()))
                .and("original_price", plugin.economy().format(entry.getOriginalPrice()))
                .and("final_price", plugin.economy().format(entry.getFinalPrice()))
                .and("discount", NumberUtil.pretty(entry.getDiscount()));
    }
}
