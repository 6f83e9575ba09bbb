package com.lanmetor.nightmarket.storage;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.model.MarketEntry;
import com.lanmetor.nightmarket.model.PlayerMarket;
import com.lanmetor.nightmarket.model.PoolItem;
import com.lanmetor.nightmarket.model.RewardType;
import com.lanmetor.nightmarket.util.ItemSerializer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * SQLite storage of the pool and the players' markets. Every query runs on one background thread
 * through {@link #runAsync(Runnable)}, so writes land in the order they were issued: a market's
 * save is always in place before its slot updates. Errors are logged, never thrown.
 */
public class Database {

    private static final String POOL_COLUMNS =
            "name, item, base_price, category, created_at, reward_type, reward_value, reward_duration, "
                    + "custom_provider, custom_id";

    private final NightMarketPlugin plugin;
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "NightMarket-DB"));
    private Connection connection;

    public Database(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    // ---------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------

    /** Opens the file in the data folder and creates the tables that are missing. */
    public void open() {
        File file = new File(plugin.getDataFolder(), "nightmarket.db");
        file.getParentFile().mkdirs();
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS pool_items (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "name TEXT, item TEXT, base_price REAL, category TEXT, created_at INTEGER, "
                        + "reward_type TEXT, reward_value TEXT, reward_duration INTEGER, "
                        + "custom_provider TEXT, custom_id TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS markets (owner TEXT PRIMARY KEY, "
                        + "created_at INTEGER, reset_at INTEGER)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS market_entries (owner TEXT, slot INTEGER, "
                        + "pool_item_id INTEGER, item TEXT, item_name TEXT, original_price REAL, discount REAL, "
                        + "final_price REAL, revealed INTEGER, sold_out INTEGER, reward_type TEXT, "
                        + "reward_value TEXT, reward_duration INTEGER, custom_provider TEXT, custom_id TEXT, "
                        + "PRIMARY KEY (owner, slot))");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open the database: " + e.getMessage());
        }
    }

    /** Lets queued writes finish, then closes the connection. */
    public void close() {
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
            if (connection != null) {
                connection.close();
            }
        } catch (InterruptedException | SQLException e) {
            plugin.getLogger().warning("Could not close the database: " + e.getMessage());
        }
    }

    public void runAsync(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().severe("Database task failed: " + e);
            }
        });
    }

    // ---------------------------------------------------------------
    // Pool
    // ---------------------------------------------------------------

    public List<PoolItem> loadAllPoolItems() {
        List<PoolItem> items = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT id, " + POOL_COLUMNS + " FROM pool_items ORDER BY id");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                items.add(new PoolItem(rs.getInt("id"), rs.getString("name"),
                        ItemSerializer.fromBase64(rs.getString("item")), rs.getDouble("base_price"),
                        rs.getString("category"), rs.getLong("created_at"),
                        RewardType.fromString(rs.getString("reward_type")), rs.getString("reward_value"),
                        rs.getLong("reward_duration"), rs.getString("custom_provider"), rs.getString("custom_id")));
            }
        } catch (SQLException e) {
            log("load the pool", e);
        }
        return items;
    }

    /** Returns the new id, or -1 when the insert failed. */
    public int insertPoolItem(PoolItem item) {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO pool_items (" + POOL_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            bindPoolItem(ps, item);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getInt(1) : -1;
            }
        } catch (SQLException e) {
            log("add a pool item", e);
            return -1;
        }
    }

    public void updatePoolItem(PoolItem item) {
        try (PreparedStatement ps = connection.prepareStatement("UPDATE pool_items SET name = ?, item = ?, "
                + "base_price = ?, category = ?, created_at = ?, reward_type = ?, reward_value = ?, "
                + "reward_duration = ?, custom_provider = ?, custom_id = ? WHERE id = ?")) {
            bindPoolItem(ps, item);
            ps.setInt(11, item.getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            log("update pool item " + item.getId(), e);
        }
    }

    public void deletePoolItem(int id) {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM pool_items WHERE id = ?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            log("delete pool item " + id, e);
        }
    }

    private void bindPoolItem(PreparedStatement ps, PoolItem item) throws SQLException {
        ps.setString(1, item.getName());
        ps.setString(2, ItemSerializer.toBase64(item.getItemStack()));
        ps.setDouble(3, item.getBasePrice());
        ps.setString(4, item.getCategory());
        ps.setLong(5, item.getCreatedAt());
        ps.setString(6, item.getRewardType().name());
        ps.setString(7, item.getRewardValue());
        ps.setLong(8, item.getRewardDurationSeconds());
        ps.setString(9, item.getCustomProvider());
        ps.setString(10, item.getCustomId());
    }

    // ---------------------------------------------------------------
    // Markets
    // ---------------------------------------------------------------

    /** The stored market of the player, or null when there is none. */
    public PlayerMarket loadMarket(UUID owner) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT created_at, reset_at FROM markets WHERE owner = ?")) {
            ps.setString(1, owner.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return new PlayerMarket(owner, rs.getLong("created_at"), rs.getLong("reset_at"), loadEntries(owner));
            }
        } catch (SQLException e) {
            log("load the market of " + owner, e);
            return null;
        }
    }

    private List<MarketEntry> loadEntries(UUID owner) throws SQLException {
        List<MarketEntry> entries = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT * FROM market_entries WHERE owner = ? ORDER BY slot")) {
            ps.setString(1, owner.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    entries.add(new MarketEntry(rs.getInt("slot"), rs.getInt("pool_item_id"),
                            ItemSerializer.fromBase64(rs.getString("item")), rs.getString("item_name"),
                            rs.getDouble("original_price"), rs.getDouble("discount"), rs.getDouble("final_price"),
                            rs.getBoolean("revealed"), rs.getBoolean("sold_out"),
                            RewardType.fromString(rs.getString("reward_type")), rs.getString("reward_value"),
                            rs.getLong("reward_duration"), rs.getString("custom_provider"),
                            rs.getString("custom_id")));
                }
            }
        }
        return entries;
    }

    /** Replaces the owner's stored market and all its entries in one transaction. */
    public void saveMarket(PlayerMarket market) {
        try {
            connection.setAutoCommit(false);
            deleteMarketRows(market.getOwner());
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO markets (owner, created_at, reset_at) VALUES (?, ?, ?)")) {
                ps.setString(1, market.getOwner().toString());
                ps.setLong(2, market.getCreatedAt());
                ps.setLong(3, market.getResetAt());
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO market_entries (owner, slot, "
                    + "pool_item_id, item, item_name, original_price, discount, final_price, revealed, sold_out, "
                    + "reward_type, reward_value, reward_duration, custom_provider, custom_id) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (MarketEntry entry : market.getEntries()) {
                    ps.setString(1, market.getOwner().toString());
                    ps.setInt(2, entry.getSlot());
                    ps.setInt(3, entry.getPoolItemId());
                    ps.setString(4, ItemSerializer.toBase64(entry.getItemStack()));
                    ps.setString(5, entry.getItemName());
                    ps.setDouble(6, entry.getOriginalPrice());
                    ps.setDouble(7, entry.getDiscount());
                    ps.setDouble(8, entry.getFinalPrice());
                    ps.setBoolean(9, entry.isRevealed());
                    ps.setBoolean(10, entry.isSoldOut());
                    ps.setString(11, entry.getRewardType().name());
                    ps.setString(12, entry.getRewardValue());
                    ps.setLong(13, entry.getRewardDurationSeconds());
                    ps.setString(14, entry.getCustomProvider());
                    ps.setString(15, entry.getCustomId());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            connection.commit();
        } catch (SQLException e) {
            log("save the market of " + market.getOwner(), e);
            rollback();
        } finally {
            autoCommit();
        }
    }

    public void updateEntryStatus(UUID owner, int slot, boolean revealed, boolean soldOut) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE market_entries SET revealed = ?, sold_out = ? WHERE owner = ? AND slot = ?")) {
            ps.setBoolean(1, revealed);
            ps.setBoolean(2, soldOut);
            ps.setString(3, owner.toString());
            ps.setInt(4, slot);
            ps.executeUpdate();
        } catch (SQLException e) {
            log("update slot " + slot + " of " + owner, e);
        }
    }

    public void deleteMarket(UUID owner) {
        try {
            deleteMarketRows(owner);
        } catch (SQLException e) {
            log("delete the market of " + owner, e);
        }
    }

    /** Returns how many markets were removed. */
    public int deleteAllMarkets() {
        try (Statement st = connection.createStatement()) {
            st.executeUpdate("DELETE FROM market_entries");
            return st.executeUpdate("DELETE FROM markets");
        } catch (SQLException e) {
            log("delete all markets", e);
            return 0;
        }
    }

    public int countMarkets() {
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM markets")) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            log("count markets", e);
            return 0;
        }
    }

    private void deleteMarketRows(UUID owner) throws SQLException {
        for (String table : new String[]{"market_entries", "markets"}) {
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table + " WHERE owner = ?")) {
                ps.setString(1, owner.toString());
                ps.executeUpdate();
            }
        }
    }

    private void rollback() {
        try {
            connection.rollback();
        } catch (SQLException ignored) {
        }
    }

    private void autoCommit() {
        try {
            connection.setAutoCommit(true);
        } catch (SQLException ignored) {
        }
    }

    private void log(String what, SQLException e) {
        plugin.getLogger().warning("Could not " + what + ": " + e.getMessage());
    }
}
