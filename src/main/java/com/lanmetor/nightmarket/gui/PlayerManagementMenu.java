/*
 * Builds a six-row staff screen with one head per online player, a reset-all button and a
 * reset-by-name button. Each head click resets or regenerates that player's market through the
 * market service and reports back in chat. Reset-all redraws the screen when its callback arrives.
 * The name button hands control to chat input, and both of its callbacks open a new instance of
 * this menu one tick later. Back and close buttons sit in the bottom corners, and every other slot
 * is filled with panes.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Lets staff reset or regenerate individual online players' markets, or reset all of them at once.
 */
public class PlayerManagementMenu extends Menu {

    private static final int SIZE = 54;
    private static final int RESETALL_SLOT = 47;
    private static final int RESET_NAME_SLOT = 51;
    private static final int BACK_SLOT = 45;
    private static final int CLOSE_SLOT = 53;

    /**
     * innerSlots(6) yields the 28 non-border slots, rows 1 to 4 and columns 1 to 7 (10–16, 19–25,
     * 28–34, 37–43), so at most 28 players get a head.
     */
    private final List<Integer> contentSlots = innerSlots(6);

    public PlayerManagementMenu(NightMarketPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override protected Component title() { return lang.component("admin.players-title"); }
    @Override protected int size() { return SIZE; }

    @Override
    protected void decorate() {
        // Snapshot of the online players taken at draw time; the list order decides which content
        // slot each head takes.
        List<? extends Player> online = Bukkit.getOnlinePlayers().stream().toList();
        for (int i = 0; i < contentSlots.size() && i < online.size(); i++) {
            Player target = online.get(i);
            set(contentSlots.get(i), playerHead(target), e -> {
                // Right-click regenerates and caches a new market for the target; any other click
                // type, left or shift included, resets it.
                if (e.isRightClick()) {
                    plugin.markets().generateAndCache(target.getUniqueId());
                    plugin.lang().send(player, "market.refresh-other", Placeholders.of("player", target.getName()));
                } else {
                    plugin.markets().reset(target.getUniqueId());
                    plugin.lang().send(player, "market.reset-other", Placeholders.of("player", target.getName()));
                }
            });
        }

        // The lore counts online players, while the chat message below reports the number the
        // reset callback passes back.
        int onlineCount = online.size();
        set(RESETALL_SLOT, new ItemBuilder(Material.TNT)
                .name(lang.component("admin.players.resetall-name"))
                .lore(lang.componentList("admin.players.resetall-lore",
                        Placeholders.of("market_size", String.valueOf(onlineCount))))
                .build(),
                e -> plugin.markets().resetAll(removed -> {
                    plugin.lang().send(player, "market.reset-all", Placeholders.of("market_size", String.valueOf(removed)));
                    // Redraws only if this instance is still the player's top inventory, so a menu
                    // that was closed or replaced is left alone.
                    if (player.getOpenInventory().getTopInventory().getHolder() == this) {
                        refresh();
                    }
                }));

        set(RESET_NAME_SLOT, new ItemBuilder(Material.WRITABLE_BOOK)
                .name(lang.component("admin.players.reset-online-name"))
                .lore(lang.componentList("admin.players.reset-online-lore"))
                .build(), e -> requestResetByName());

        setBackButton(BACK_SLOT, new AdminDashboardMenu(plugin, player));
        setCloseButton(CLOSE_SLOT);
        fillEmpty();
    }

    private ItemStack playerHead(Player target) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            // The player name is appended to a markup string and parsed, giving a yellow display
            // name.
            meta.displayName(TextUtil.parse("<yellow>" + target.getName()));
            meta.lore(lang.componentList("admin.players.head-lore"));
            head.setItemMeta(meta);
        }
        return head;
    }

    private void requestResetByName() {
        // The second argument receives the typed text; the third also reopens the menu, so the
        // player lands back on a fresh copy of this screen either way.
        plugin.chatInput().request(player, "input.player-reset", input -> {
            OfflinePlayer target = resolve(input);
            if (target == null) {
                plugin.lang().send(player, "common.not-found-player", Placeholders.of("player", input));
                reopen();
                return;
            }
            plugin.markets().reset(target.getUniqueId());
            // Falls back to the typed text when the resolved profile has no stored name.
            plugin.lang().send(player, "market.reset-other", Placeholders.of("player", target.getName() == null ? input : target.getName()));
            reopen();
        }, this::reopen);
    }

    /**
     * Tries an exact online name first, then an offline profile only if it has played before, and
     * returns null when neither matches.
     */
    private OfflinePlayer resolve(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        return offline.hasPlayedBefore() ? offline : null;
    }

    private void reopen() {
        // Builds a new instance instead of reusing this one, and openMenu delays the open by one
        // tick.
        openMenu(new PlayerManagementMenu(plugin, player));
    }
}
