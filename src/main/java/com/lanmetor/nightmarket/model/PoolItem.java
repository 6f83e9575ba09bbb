/*
 * Editable template for an offer in the item pool: id and createdAt are fixed, while name, stack,
 * price, category and reward settings can be changed through setters. The full constructor and
 * every reward setter apply the same normalization, so the reward type is never null, reward
 * strings are never null and the duration is never negative. The stack is cloned on construction,
 * on read and on write, so no caller shares it with the pool item.
 */
package com.lanmetor.nightmarket.model;

import org.bukkit.inventory.ItemStack;

public class PoolItem {

    private final int id;
    private String name;
    private ItemStack itemStack;
    private double basePrice;
    private String category;
    private final long createdAt;

    // tipo de recompensa que recibe el comprador
    private RewardType rewardType;

    // valor de la recompensa (p. ej. el comando para COMMAND); nunca null.
    private String rewardValue;

    // Segundos de duración de la recompensa; nunca negativo.
    private long rewardDurationSeconds;

    // plugin propietario si el item es "custom" (vacío = vanilla).
    private String customProvider;

    // id del item dentro de su plugin. Vacío si no es custom.
    private String customId;

    /**
     * Defaults to a plain item reward with no duration and no custom provider.
     */
    public PoolItem(int id, String name, ItemStack itemStack, double basePrice, String category, long createdAt) {
        this(id, name, itemStack, basePrice, category, createdAt,
                RewardType.ITEM, "", 0L, "", "");
    }

    public PoolItem(int id, String name, ItemStack itemStack, double basePrice, String category, long createdAt,
                    RewardType rewardType, String rewardValue, long rewardDurationSeconds,
                    String customProvider, String customId) {
        this.id = id;
        this.name = name;
        // itemStack must be non-null here, since it is cloned immediately.
        this.itemStack = itemStack.clone();
        this.basePrice = basePrice;
        this.category = category;
        this.createdAt = createdAt;
        this.rewardType = rewardType == null ? RewardType.ITEM : rewardType;
        this.rewardValue = rewardValue == null ? "" : rewardValue;
        this.rewardDurationSeconds = Math.max(0L, rewardDurationSeconds);
        this.customProvider = customProvider == null ? "" : customProvider;
        this.customId = customId == null ? "" : customId;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ItemStack getItemStack() { return itemStack.clone(); }
    /**
     * Stores a copy, so later edits to the caller's stack do not affect this pool item.
     */
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack.clone(); }
    public double getBasePrice() { return basePrice; }
    public void setBasePrice(double basePrice) { this.basePrice = basePrice; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public long getCreatedAt() { return createdAt; }

    public RewardType getRewardType() { return rewardType; }
    public void setRewardType(RewardType rewardType) { this.rewardType = rewardType == null ? RewardType.ITEM : rewardType; }
    public String getRewardValue() { return rewardValue; }
    public void setRewardValue(String rewardValue) { this.rewardValue = rewardValue == null ? "" : rewardValue; }
    public long getRewardDurationSeconds() { return rewardDurationSeconds; }
    /**
     * Uses the same clamping as the constructor: setRewardDurationSeconds(-5) stores 0, and 0
     * stays 0.
     */
    public void setRewardDurationSeconds(long rewardDurationSeconds) { this.rewardDurationSeconds = Math.max(0L, rewardDurationSeconds); }
    public String getCustomProvider() { return customProvider; }
    public void setCustomProvider(String customProvider) { this.customProvider = customProvider == null ? "" : customProvider; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId == null ? "" : customId; }
    /**
     * Requires both customProvider and customId to be non-empty; clearing either with null or ""
     * makes the item non-custom again.
     */
    public boolean isCustom() {
        return customProvider != null && !customProvider.isEmpty()
                && customId != null && !customId.isEmpty();
    }
}
