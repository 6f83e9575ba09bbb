/*
 * Holds one offer placed in a player's market slot: the item or reward it grants, its three
 * prices, and two flags, revealed and soldOut, which are the only fields that can change after
 * construction. The short constructor forwards to the full one with an ITEM reward and empty
 * reward strings. The full constructor normalizes its reward inputs, so the reward getters never
 * return null.
 */
package com.lanmetor.nightmarket.model;

import org.bukkit.inventory.ItemStack;

public class MarketEntry {

    private final int slot;
    private final int poolItemId;
    private final ItemStack itemStack;
    private final String itemName;
    private final double originalPrice;
    private final double discount;
    private final double finalPrice;
    private boolean revealed;
    private boolean soldOut;

    // reward info (las ofertas también pueden ser comandos o items custom)
    private final RewardType rewardType;
    private final String rewardValue;
    private final long rewardDurationSeconds;
    private final String customProvider;
    private final String customId;

    /**
     * Suited to offers that only hand over an item; the zero duration and empty custom fields it
     * passes make isCustom() false.
     */
    public MarketEntry(int slot, int poolItemId, ItemStack itemStack, String itemName,
                       double originalPrice, double discount, double finalPrice, boolean revealed, boolean soldOut) {
        this(slot, poolItemId, itemStack, itemName, originalPrice, discount, finalPrice, revealed, soldOut,
                RewardType.ITEM, "", 0L, "", "");
    }

    public MarketEntry(int slot, int poolItemId, ItemStack itemStack, String itemName,
                       double originalPrice, double discount, double finalPrice, boolean revealed, boolean soldOut,
                       RewardType rewardType, String rewardValue, long rewardDurationSeconds,
                       String customProvider, String customId) {
        this.slot = slot;
        this.poolItemId = poolItemId;
        this.itemStack = itemStack;
        this.itemName = itemName;
        this.originalPrice = originalPrice;
        this.discount = discount;
        this.finalPrice = finalPrice;
        this.revealed = revealed;
        this.soldOut = soldOut;
        // Null reward inputs become ITEM or the empty string, and a negative duration is clamped,
        // so -30 becomes 0.
        this.rewardType = rewardType == null ? RewardType.ITEM : rewardType;
        this.rewardValue = rewardValue == null ? "" : rewardValue;
        this.rewardDurationSeconds = Math.max(0L, rewardDurationSeconds);
        this.customProvider = customProvider == null ? "" : customProvider;
        this.customId = customId == null ? "" : customId;
    }

    public int getSlot() { return slot; }
    public int getPoolItemId() { return poolItemId; }
    /**
     * Returns a copy, so a caller altering the returned stack does not change the one this entry
     * holds.
     */
    public ItemStack getItemStack() { return itemStack.clone(); }
    public String getItemName() { return itemName; }
    public double getOriginalPrice() { return originalPrice; }
    public double getDiscount() { return discount; }
    public double getFinalPrice() { return finalPrice; }
    public boolean isRevealed() { return revealed; }
    public void setRevealed(boolean revealed) { this.revealed = revealed; }
    public boolean isSoldOut() { return soldOut; }
    public void setSoldOut(boolean soldOut) { this.soldOut = soldOut; }

    public RewardType getRewardType() { return rewardType; }
    public String getRewardValue() { return rewardValue; }
    public long getRewardDurationSeconds() { return rewardDurationSeconds; }
    public String getCustomProvider() { return customProvider; }
    public String getCustomId() { return customId; }
    /**
     * True only when both custom fields are non-empty; provider "x" with an empty id gives false.
     */
    public boolean isCustom() {
        return customProvider != null && !customProvider.isEmpty()
                && customId != null && !customId.isEmpty();
    }
}
