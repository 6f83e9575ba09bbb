// Stand-in for an economy plug-in behind Vault: balances per player, in memory.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Keeps balances in a concurrent map, where an unknown player reads as 0.0, and rounds each
 * successful withdrawal's new balance to cents under the object's lock.
 */
public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(UUID player) {
        return balances.getOrDefault(player, 0.0);
    }

    public void setBalance(UUID player, double amount) {
        balances.put(player, amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player.getUniqueId()) >= amount;
    }

    /** Fails, taking nothing, when the amount is negative or over the balance. */
    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player.getUniqueId());
        if (amount < 0 || amount > balance) {
            return new EconomyResponse(false);
        }
        setBalance(player.getUniqueId(), Math.round((balance - amount) * 100.0) / 100.0);
        return new EconomyResponse(true);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%,.2f", amount);
    }
}
