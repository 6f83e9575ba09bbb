// Stand-in for Vault's Economy: the server's economy, as an economy plug-in provides it.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    String format(double amount);
}
