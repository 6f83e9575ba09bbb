/*
 * Holds one owner's generated market: its entries plus creation and reset timestamps, with resetAt
 * compared against System.currentTimeMillis() to decide expiry.
 */
package com.lanmetor.nightmarket.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerMarket {

    private final UUID owner;
    private final long createdAt;
    private final long resetAt;
    private final List<MarketEntry> entries;

    public PlayerMarket(UUID owner, long createdAt, long resetAt, List<MarketEntry> entries) {
        this.owner = owner;
        this.createdAt = createdAt;
        this.resetAt = resetAt;
        // Copies the list, so later changes to the caller's list do not reach this market;
        // getEntries() hands out this internal list itself.
        this.entries = new ArrayList<>(entries);
    }

    public UUID getOwner() {
        return owner;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getResetAt() {
        return resetAt;
    }

    public List<MarketEntry> getEntries() {
        return entries;
    }

    /**
     * Scans the entries in order and returns the first with that slot, or null when none matches.
     */
    public MarketEntry getEntryBySlot(int slot) {
        for (MarketEntry entry : entries) {
            if (entry.getSlot() == slot) {
                return entry;
            }
        }
        return null;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= resetAt;
    }

    public long millisUntilReset() {
        // Clamped at zero: resetAt 5000 with the clock at 7000 gives 0, not -2000.
        return Math.max(0, resetAt - System.currentTimeMillis());
    }
}
