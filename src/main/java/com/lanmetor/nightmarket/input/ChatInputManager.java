/*
 * Collects a single line of chat text from a player in place of a GUI, keeping at most one pending
 * session per player UUID. request closes the player's inventory, shows the prompt and arms a
 * timeout; handle consumes the session when the player types, while the timeout, cancelExisting
 * and clearAll end it otherwise. The map is concurrent and handle defers its callbacks through the
 * scheduler, so handle can be called off the main thread while the callbacks still run on it.
 * Whichever path removes the session from the map first wins, which keeps a session's callbacks
 * from running twice.
 */
package com.lanmetor.nightmarket.input;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.util.Placeholders;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ChatInputManager {

    /**
     * 1200 ticks, which is one minute at the server's nominal 20 ticks per second.
     */
    private static final long TIMEOUT_TICKS = 20L * 60;

    private final NightMarketPlugin plugin;
    private final ConcurrentHashMap<UUID, Session> sessions = new ConcurrentHashMap<>();

    public ChatInputManager(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Holds one pending prompt; onCancel may be null, and timeoutTask is filled in by request
     * right after construction.
     */
    private static final class Session {
        final Consumer<String> onInput;
        final Runnable onCancel;
        BukkitTask timeoutTask;

        Session(Consumer<String> onInput, Runnable onCancel) {
            this.onInput = onInput;
            this.onCancel = onCancel;
        }
    }

    public boolean isAwaiting(UUID uuid) {
        return sessions.containsKey(uuid);
    }

    public void request(Player player, String promptKey, Consumer<String> onInput, Runnable onCancel) {
        UUID id = player.getUniqueId();
        // A session already pending is replaced without notice: its timeout is cancelled and its
        // onCancel is not run.
        cancelExisting(id, false);

        player.closeInventory();
        plugin.lang().send(player, promptKey);
        plugin.lang().send(player, "common.cancel-hint");

        Session session = new Session(onInput, onCancel);
        session.timeoutTask = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Removing before acting makes the timeout a no-op when handle or cancelExisting
            // already took the session; if the player went offline the message is skipped but
            // onCancel still runs.
            Session removed = sessions.remove(id);
            if (removed != null) {
                Player online = plugin.getServer().getPlayer(id);
                if (online != null) {
                    plugin.lang().send(online, "common.input-timeout");
                }
                if (removed.onCancel != null) {
                    removed.onCancel.run();
                }
            }
        }, TIMEOUT_TICKS);

        sessions.put(id, session);
    }

    public boolean handle(Player player, String message) {
        UUID id = player.getUniqueId();
        // The return value tells the caller whether the message was consumed; removing the session
        // here, before the deferred callbacks, means a second message cannot be taken by the same
        // session.
        Session session = sessions.remove(id);
        if (session == null) {
            return false;
        }
        if (session.timeoutTask != null) {
            session.timeoutTask.cancel();
        }
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The word cancel, in any letter case, runs onCancel instead of onInput; any other
            // text, including an empty string, goes to onInput unchanged.
            if (message.equalsIgnoreCase("cancel")) {
                plugin.lang().send(player, "common.input-cancelled");
                if (session.onCancel != null) {
                    session.onCancel.run();
                }
            } else {
                session.onInput.accept(message);
            }
        });
        return true;
    }

    public void cancelExisting(UUID id, boolean notify) {
        Session existing = sessions.remove(id);
        if (existing != null && existing.timeoutTask != null) {
            existing.timeoutTask.cancel();
        }
        // notify only sends the cancelled message; unlike the timeout, onCancel is never run here.
        if (notify && existing != null) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null) {
                plugin.lang().send(p, "common.input-cancelled", Placeholders.empty());
            }
        }
    }

    public void clearAll() {
        // Cancels every timeout so none fires later, then drops all sessions without running any
        // callbacks.
        for (Session session : sessions.values()) {
            if (session.timeoutTask != null) {
                session.timeoutTask.cancel();
            }
        }
        sessions.clear();
    }
}
