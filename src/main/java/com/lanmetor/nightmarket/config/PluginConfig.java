package com.lanmetor.nightmarket.config;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.lang.LangManager;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed view of config.yml. Reads go to the plug-in's current configuration, so a reload is seen
 * at once; setters write the file straight away.
 */
public class PluginConfig {

    private final NightMarketPlugin plugin;

    public PluginConfig(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    private FileConfiguration cfg() {
        return plugin.getConfig();
    }

    private void save(String path, Object value) {
        cfg().set(path, value);
        plugin.saveConfig();
    }

    public String getLanguage() {
        String language = cfg().getString("language");
        return language == null ? LangManager.DEFAULT_LANGUAGE : language;
    }

    public void setLanguage(String language) {
        save("language", language);
    }

    public int getMarketSize() {
        return cfg().getInt("market.size", 9);
    }

    public void setMarketSize(int size) {
        save("market.size", size);
    }

    public double getDiscountMin() {
        return cfg().getDouble("market.discount-min", 10);
    }

    public void setDiscountMin(double min) {
        save("market.discount-min", min);
    }

    public double getDiscountMax() {
        return cfg().getDouble("market.discount-max", 50);
    }

    public void setDiscountMax(double max) {
        save("market.discount-max", max);
    }

    public int getDurationHours() {
        return cfg().getInt("market.duration-hours", 24);
    }

    public void setDurationHours(int hours) {
        save("market.duration-hours", hours);
    }

    public long getDurationMillis() {
        return getDurationHours() * 3_600_000L;
    }

    public boolean isDropIfInventoryFull() {
        return cfg().getBoolean("purchase.drop-if-inventory-full", true);
    }
}
