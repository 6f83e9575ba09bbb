/*
 * Sends chat from players with a pending chat-input prompt to the plugin's chat-input handler, and
 * drops that prompt when the player quits. onChat checks isAwaiting first, turns the message into
 * plain text and cancels the chat event only when handle reports it used the message.
 */
package com.lanmetor.nightmarket.listener;

import com.lanmetor.nightmarket.NightMarketPlugin;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Intercepts the player's chat while a chat-input prompt is waiting for
 * input, routes the message to the pending prompt and cancels it when consumed.
 */
public class ChatInputListener implements Listener {

    private final NightMarketPlugin plugin;

    public ChatInputListener(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this handler before other listeners, and ignoreCancelled skips chat
     * that is already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!plugin.chatInput().isAwaiting(player.getUniqueId())) return;

        String raw = PlainTextComponentSerializer.plainText().serialize(event.message());
        boolean consumed = plugin.chatInput().handle(player, raw);
        // A message that was not used stays visible in chat.
        if (consumed) event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.chatInput().cancelExisting(event.getPlayer().getUniqueId(), false);
    }
}
