package com.lanmetor.nightmarket.market;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.model.PlayerMarket;
import com.lanmetor.nightmarket.model.PoolItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Manages each player's shuffled market.
 * <p>
 * Markets are cached in memory ({@link #cache}) and persisted to the database
 * asynchronously so restarts and re-logins reflect purchases. Generation
 * samples the global {@link ItemPoolManager}, picks up to the configured
 * market size of items and rolls an independent random discount within the
 * configured min/max range — the final price is always derived from the
 * pool item's {@code basePrice}.
 */
public class MarketManager {

    private final NightMarketPlugin plugin;
    private final ItemPoolManager pool;

    /** In-memory market cache of loaded/generated markets. */
    private final ConcurrentHashMap<UUID, PlayerMarket> cache = new ConcurrentHashMap<>();

    public MarketManager(NightMarketPlugin plugin, ItemPoolManager pool) {
        this.plugin = plugin;
        this.pool = pool;
    }

    /** @return the cached market for a player, or {@code null}. No I/O. */
    public PlayerMarket getCached(UUID uuid) {
        return cache.get(uuid);
    }

    /**
     * Resolves a player's market asynchronously (DB load → cache or generate).
     * The callback receives a valid, non-expired market, or {@code null} if no
     * pool items are configured. The cache is also populated. Runs on the main thread.
     */
    public void resolve(Player player, Consumer<PlayerMarket> callback) {
        UUID uuid = player.getUniqueId();
        PlayerMarket cached = cache.get(uuid);
        // A cached but expired market falls through to a database load and, failing that,
        // regeneration.
        if (cached != null && !cached.isExpired()) {
            callback.accept(cached);
            return;
        }
        plugin.database().runAsync(() -> {
            PlayerMarket loaded = plugin.database().loadMarket(uuid);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                PlayerMarket result;
                if (loaded != null && !loaded.isExpired()) {
                    cache.put(uuid, loaded);
                    result = loaded;
                } else {
                    // Runs on the main thread because generation reads the main-thread-only pool
                    // cache.
                    result = generateAndCache(uuid);
                }
                callback.accept(result);
            });
        });
    }

    /**
     * Generates a fresh market from the pool and persists it asynchronously.
     * Populates the cache synchronously. Must be called from the main thread.
     *
     * @return the new market, or {@code null} when the pool is empty.
     */
    public PlayerMarket generateAndCache(UUID uuid) {
        List<PoolItem> available = pool.getAll();
        if (available.isEmpty()) {
            // With an empty pool any old cached market is dropped, so callers receive null rather
            // than stale entries.
            cache.remove(uuid);
            return null;
        }
        // The shuffle works on the copy from getAll(), so the first count items form a random
        // sample without repeats.
        Collections.shuffle(available, ThreadLocalRandom.current());

        // The market size is capped by pool size; a pool of 3 with size 9 yields 3 entries.
        int count = Math.min(plugin.config().getMarketSize(), available.size());
        double min = plugin.config().getDiscountMin();
        double max = plugin.config().getDiscountMax();
        // Swapped bounds are tolerated rather than rejected, so min 30 and max 10 roll within 10
        // to 30.
        if (min > max) {
            double t = min;
            min = max;
            max = t;
        }

        List<MarketEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PoolItem base = available.get(i);
            int discount = rollDiscount(min, max);
            double original = base.getBasePrice();
            // The discount is a whole percent of the base price: 250.0 at 35% gives 162.5.
            double finalPrice = round2(original * (1.0 - discount / 100.0));
            // The slot equals the list index, and status updates are keyed by owner and this slot.
            entries.add(new MarketEntry(
                    i,
                    base.getId(),
                    base.getItemStack(),
                    base.getName(),
                    round2(original),
                    discount,
                    finalPrice,
                    false,
                    false,
                    base.getRewardType(),
                    base.getRewardValue(),
                    base.getRewardDurationSeconds(),
                    base.getCustomProvider(),
                    base.getCustomId()));
        }

        long now = System.currentTimeMillis();
        // The expiry is fixed at generation; a later change to the duration setting only affects
        // new markets.
        long resetMillis = now + plugin.config().getDurationMillis();
        PlayerMarket market = new PlayerMarket(uuid, now, resetMillis, entries);

        cache.put(uuid, market);
        plugin.database().runAsync(() -> plugin.database().saveMarket(market));
        return market;
    }

    /**
     * Marks a slot as revealed and persists it.
     *
     * @param market the market that owns the entry (must be the cached instance).
     * @param entry  the entry to mark.
     */
    public void setRevealed(PlayerMarket market, MarketEntry entry) {
        // Mutates the entry in place, which is why it must be the cached instance for the change
        // to be seen.
        entry.setRevealed(true);
        plugin.database().runAsync(() -> plugin.database()
                .updateEntryStatus(market.getOwner(), entry.getSlot(), true, entry.isSoldOut()));
    }

    /**
     * Marks a slot as sold out (and revealed) and persists it.
     *
     * @param market the market that owns the entry (must be the cached instance).
     * @param entry  the entry to mark.
     */
    public void setSoldOut(PlayerMarket market, MarketEntry entry) {
        // Sold out implies revealed, so both flags are persisted as true together.
        entry.setSoldOut(true);
        entry.setRevealed(true);
        plugin.database().runAsync(() -> plugin.database()
                .updateEntryStatus(market.getOwner(), entry.getSlot(), true, true));
    }

    /**
     * Force-resets (deletes) a player's market. The next open regenerates a new
     * one on demand.
     */
    public void reset(UUID uuid) {
        cache.remove(uuid);
        plugin.database().runAsync(() -> plugin.database().deleteMarket(uuid));
    }

    /**
     * Removes every cached and persisted market; the callback receives the number
     * of deleted markets on the main thread.
     */
    public void resetAll(Consumer<Integer> callback) {
        // The cache is cleared at once, while the count reported comes only from the database
        // delete.
        cache.clear();
        plugin.database().runAsync(() -> {
            int removed = plugin.database().deleteAllMarkets();
            if (callback != null) {
                plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(removed));
            }
        });
    }

    /** Counts persisted markets; the callback runs on the main thread. */
    public void countMarkets(Consumer<Integer> callback) {
        plugin.database().runAsync(() -> {
            int count = plugin.database().countMarkets();
            plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(count));
        });
    }

    /** Drops a player's cached market without touching the database. */
    public void invalidate(UUID uuid) {
        cache.remove(uuid);
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    private int rollDiscount(double min, double max) {
        // Bounds are rounded to whole percents, so 12.6 to 20.4 rolls from 13 to 20 inclusive.
        int lo = (int) Math.round(min);
        int hi = (int) Math.round(max);
        // Equal or collapsed bounds give a fixed discount instead of an empty range for nextInt.
        if (hi <= lo) return lo;
        // The upper bound is exclusive in nextInt, so hi + 1 makes hi reachable.
        return ThreadLocalRandom.current().nextInt(lo, hi + 1);
    }

    private double round2(double v) {
        // Rounds to cents: 162.555 becomes 162.56, subject to double representation.
        return Math.round(v * 100.0) / 100.0;
    }
}
