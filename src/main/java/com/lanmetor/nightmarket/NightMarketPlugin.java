package com.lanmetor.nightmarket;

import com.lanmetor.nightmarket.command.NightMarketCommand;
import com.lanmetor.nightmarket.config.PluginConfig;
import com.lanmetor.nightmarket.hook.CustomItemManager;
import com.lanmetor.nightmarket.hook.EconomyManager;
import com.lanmetor.nightmarket.input.ChatInputManager;
import com.lanmetor.nightmarket.lang.LangManager;
import com.lanmetor.nightmarket.listener.ChatInputListener;
import com.lanmetor.nightmarket.listener.MenuListener;
import com.lanmetor.nightmarket.market.ItemPoolManager;
import com.lanmetor.nightmarket.market.MarketManager;
import com.lanmetor.nightmarket.market.PurchaseService;
import com.lanmetor.nightmarket.storage.Database;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point: creates every manager in dependency order and hands them out to the rest of the
 * plug-in through the accessors below.
 */
public class NightMarketPlugin extends JavaPlugin {

    private PluginConfig config;
    private LangManager lang;
    private EconomyManager economy;
    private Database database;
    private CustomItemManager customItems;
    private ItemPoolManager pool;
    private MarketManager markets;
    private PurchaseService purchases;
    private ChatInputManager chatInput;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        config = new PluginConfig(this);
        lang = new LangManager(this);
        lang.load();

        // Every price goes through the economy, so the plug-in cannot run without one.
        economy = new EconomyManager(this);
        if (!economy.setup()) {
            getLogger().severe("No Vault economy provider found; disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        database = new Database(this);
        database.open();
        customItems = new CustomItemManager(this);
        customItems.setup();
        pool = new ItemPoolManager(this);
        pool.loadAsync(null);
        markets = new MarketManager(this, pool);
        purchases = new PurchaseService(this);
        chatInput = new ChatInputManager(this);

        getServer().getPluginManager().registerEvents(new ChatInputListener(this), this);
        getServer().getPluginManager().registerEvents(new MenuListener(), this);
        getCommand("nightmarket").setExecutor(new NightMarketCommand(this));
    }

    @Override
    public void onDisable() {
        // Both may be missing when enabling stopped early for want of an economy.
        if (chatInput != null) {
            chatInput.clearAll();
        }
        if (database != null) {
            database.close();
        }
    }

    public PluginConfig config() {
        return config;
    }

    public LangManager lang() {
        return lang;
    }

    public EconomyManager economy() {
        return economy;
    }

    public Database database() {
        return database;
    }

    public CustomItemManager customItems() {
        return customItems;
    }

    public ItemPoolManager pool() {
        return pool;
    }

    public MarketManager markets() {
        return markets;
    }

    public PurchaseService purchases() {
        return purchases;
    }

    public ChatInputManager chatInput() {
        return chatInput;
    }
}
