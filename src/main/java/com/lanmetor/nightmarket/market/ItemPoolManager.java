package com.lanmetor.nightmarket.market;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.PoolItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

/**
 * In-memory cache of the global item pool. The pool holds every potential
 * sellable item, each with a {@code basePrice}. Player markets then sample
 * {@link #getAll()} and apply a random discount (see {@link MarketManager}).
 * <p>
 * All mutations persist asynchronously; the in-memory map is updated on the
 * main thread for immediate feedback.
 */
public class ItemPoolManager {

    private final NightMarketPlugin plugin;

    /**
     * Keyed by database id; insertion order keeps getAll() in load or add order.
     */
    private final Map<Integer, PoolItem> items = new LinkedHashMap<>();

    public ItemPoolManager(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    // ---------------------------------------------------------------
    // Loading
    // ---------------------------------------------------------------

    /** (Re)loads the pool from the database asynchronously. Runs the callback on the main thread. */
    public void loadAsync(Runnable done) {
        plugin.database().runAsync(() -> {
            List<PoolItem> loaded = plugin.database().loadAllPoolItems();
            // The map is only swapped on the main thread, so main-thread readers never see a
            // half-filled pool.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // Clearing before refilling means entries deleted in the database vanish on
                // reload.
                items.clear();
                for (PoolItem i : loaded) items.put(i.getId(), i);
                if (done != null) done.run();
            });
        });
    }

    // ---------------------------------------------------------------
    // Accessors (main-thread)
    // ---------------------------------------------------------------

    public List<PoolItem> getAll() {
        // Returns a copy so callers may shuffle or modify it without touching the cache.
        return new ArrayList<>(items.values());
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public PoolItem getById(int id) {
        return items.get(id);
    }

    // ---------------------------------------------------------------
    // Mutations
    // ---------------------------------------------------------------

    /**
     * Adds a new pool entry and persists it asynchronously.
     *
     * @param callback invoked on the main thread with the created item, or {@code null} on failure.
     */
    public void add(ItemStack stack, String name, double basePrice, String category, Consumer<PoolItem> callback) {
        long now = System.currentTimeMillis();
        // Clones the stack so later edits to the caller's item cannot change what is stored or
        // cached.
        ItemStack snapshot = stack.clone();
        plugin.database().runAsync(() -> {
            // Id -1 marks an unsaved item; the real id comes from the insert.
            PoolItem temp = new PoolItem(-1, name, snapshot, basePrice, category, now);
            int id = plugin.database().insertPoolItem(temp);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // An id of zero or less is treated as a failed insert: nothing is cached and the
                // callback gets null.
                if (id <= 0) {
                    if (callback != null) callback.accept(null);
                    return;
                }
                PoolItem created = new PoolItem(id, name, snapshot, basePrice, category, now);
                items.put(id, created);
                if (callback != null) callback.accept(created);
            });
        });
    }

    /** Replaces an existing pool entry (in-memory immediate, persisted asynchronously). */
    public void update(PoolItem item) {
        // The cache changes before the write completes, so a failed write leaves memory and
        // database out of step until the next load.
        items.put(item.getId(), item);
        plugin.database().runAsync(() -> plugin.database().updatePoolItem(item));
    }

    /** Removes a pool entry (in-memory immediate, persisted asynchronously). */
    public void delete(int id) {
        // Removing from the pool does not touch markets already generated from this item.
        items.remove(id);
        plugin.database().runAsync(() -> plugin.database().deletePoolItem(id));
    }
}
