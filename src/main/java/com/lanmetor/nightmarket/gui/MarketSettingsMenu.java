/*
 * Lets an admin change four market settings held in plugin.config(): minimum and maximum discount,
 * market size, and duration in hours. Each button opens a chat prompt. Its handler parses the
 * reply, checks the range, calls the config setter and sends a message. Whatever the outcome,
 * including the prompt's second callback, it then builds a fresh MarketSettingsMenu so the lore
 * shows the values now stored.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class MarketSettingsMenu extends Menu {

    private static final int SIZE = 27;
    private static final int DISCOUNT_MIN_SLOT = 10;
    private static final int DISCOUNT_MAX_SLOT = 12;
    private static final int SIZE_SLOT = 14;
    private static final int DURATION_SLOT = 16;
    private static final int BACK_SLOT = 18;
    private static final int CLOSE_SLOT = 26;

    public MarketSettingsMenu(NightMarketPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    protected Component title() {
        return lang.component("admin.settings-title");
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void decorate() {
        set(DISCOUNT_MIN_SLOT, new ItemBuilder(Material.REDSTONE)
                .name(lang.component("admin.settings.discount-min-name"))
                .lore(lang.componentList("admin.settings.discount-min-lore",
                        Placeholders.of("discount", trim(plugin.config().getDiscountMin()))))
                .build(), e -> requestDiscountMin());

        set(DISCOUNT_MAX_SLOT, new ItemBuilder(Material.GLOWSTONE_DUST)
                .name(lang.component("admin.settings.discount-max-name"))
                .lore(lang.componentList("admin.settings.discount-max-lore",
                        Placeholders.of("discount", trim(plugin.config().getDiscountMax()))))
                .build(), e -> requestDiscountMax());

        set(SIZE_SLOT, new ItemBuilder(Material.CHEST)
                .name(lang.component("admin.settings.size-name"))
                .lore(lang.componentList("admin.settings.size-lore",
                        Placeholders.of("market_size", String.valueOf(plugin.config().getMarketSize()))))
                .build(), e -> requestSize());

        set(DURATION_SLOT, new ItemBuilder(Material.CLOCK)
                .name(lang.component("admin.settings.duration-name"))
                .lore(lang.componentList("admin.settings.duration-lore",
                        Placeholders.of("market_reset", String.valueOf(plugin.config().getDurationHours()))))
                .build(), e -> requestDuration());

        setBackButton(BACK_SLOT, new AdminDashboardMenu(plugin, player));
        setCloseButton(CLOSE_SLOT);
        fillEmpty();
    }

    /**
     * A new instance is built so that decorate reads the config values just saved.
     */
    private void reopen() {
        openMenu(new MarketSettingsMenu(plugin, player));
    }

    private void requestDiscountMin() {
        plugin.chatInput().request(player, "input.discount-min", input -> {
            Double value = parseDouble(input);
            if (value == null) {
                plugin.lang().send(player, "common.number-invalid", Placeholders.of("input", input));
                reopen();
                return;
            }
            // The minimum must lie between 0 and 100 and may not exceed the stored maximum. With
            // min 10 and max 30, entering 40 is refused, so raising both values means setting the
            // maximum first.
            if (value < 0 || value > 100 || value > plugin.config().getDiscountMax()) {
                plugin.lang().send(player, "admin.settings.invalid-range");
                reopen();
                return;
            }
            // Reached only when both checks pass; refused input writes nothing.
            plugin.config().setDiscountMin(value);
            plugin.lang().send(player, "admin.settings.saved");
            reopen();
        }, this::reopen);
    }

    private void requestDiscountMax() {
        plugin.chatInput().request(player, "input.discount-max", input -> {
            Double value = parseDouble(input);
            if (value == null) {
                plugin.lang().send(player, "common.number-invalid", Placeholders.of("input", input));
                reopen();
                return;
            }
            // This mirrors the minimum check: with min 10, a maximum of 5 is refused, while equal
            // values such as 10 and 10 are allowed.
            if (value < 0 || value > 100 || value < plugin.config().getDiscountMin()) {
                plugin.lang().send(player, "admin.settings.invalid-range");
                reopen();
                return;
            }
            plugin.config().setDiscountMax(value);
            plugin.lang().send(player, "admin.settings.saved");
            reopen();
        }, this::reopen);
    }

    private void requestSize() {
        plugin.chatInput().request(player, "input.market-size", input -> {
            Integer value = parseInt(input);
            if (value == null) {
                plugin.lang().send(player, "common.number-invalid", Placeholders.of("input", input));
                reopen();
                return;
            }
            // Only values of 1 or more are saved; "0" gets the invalid-size message.
            if (value < 1) {
                plugin.lang().send(player, "admin.settings.invalid-size");
                reopen();
                return;
            }
            plugin.config().setMarketSize(value);
            plugin.lang().send(player, "admin.settings.saved");
            reopen();
        }, this::reopen);
    }

    private void requestDuration() {
        plugin.chatInput().request(player, "input.market-duration", input -> {
            Integer value = parseInt(input);
            if (value == null) {
                plugin.lang().send(player, "common.number-invalid", Placeholders.of("input", input));
                reopen();
                return;
            }
            // The same lower bound of one hour applies; "0" gets the invalid-duration message.
            if (value < 1) {
                plugin.lang().send(player, "admin.settings.invalid-duration");
                reopen();
                return;
            }
            plugin.config().setDurationHours(value);
            plugin.lang().send(player, "admin.settings.saved");
            reopen();
        }, this::reopen);
    }

    /**
     * Drops a zero fraction for display: 15.0 shows as "15", while 12.5 stays "12.5".
     */
    private String trim(double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    /**
     * A comma is accepted as the decimal separator: "7,5" parses as 7.5. Unparseable input, and
     * NaN, which no range check can reject, gives null.
     */
    private Double parseDouble(String input) {
        try {
            double value = Double.parseDouble(input.replace(',', '.').trim());
            // Infinity comes back as a number, and the 0 to 100 range checks then refuse it.
            return Double.isNaN(value) ? null : value;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Unlike parseDouble, this does no comma handling: "1,000" gives null and the invalid-number
     * message, while " 12 " gives 12 after trimming.
     */
    private Integer parseInt(String input) {
        try {
            return Integer.parseInt(input.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
