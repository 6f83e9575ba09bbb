package com.lanmetor.nightmarket.hook;

import com.lanmetor.nightmarket.NightMarketPlugin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Thin wrapper over the Vault economy that the server's economy plug-in registers.
 */
public class EconomyManager {

    private final NightMarketPlugin plugin;
    private Economy economy;

    public EconomyManager(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    /** Looks up the provider; false when no economy plug-in registered one. */
    public boolean setup() {
        RegisteredServiceProvider<Economy> provider =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        economy = provider == null ? null : provider.getProvider();
        return economy != null;
    }

    public boolean has(Player player, double amount) {
        return economy.has(player, amount);
    }

    /** True only when the provider reports the withdrawal as done. */
    public boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public String format(double amount) {
        return economy.format(amount);
    }
}
