/*
 * Lists the codes from lang.availableLanguages() in the inner slots of a 27-slot menu. The code
 * equal to getActiveLanguage() is marked with an enchanted book and a green name. Clicking any
 * entry, including the active one, writes the code to the config, reloads the language and
 * refreshes the menu.
 */
package com.lanmetor.nightmarket.gui;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.util.ItemBuilder;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class LanguageMenu extends Menu {

    private static final int SIZE = 27;
    private static final int BACK_SLOT = 18;
    private static final int CLOSE_SLOT = 26;

    private final List<Integer> contentSlots = innerSlots(3);

    public LanguageMenu(NightMarketPlugin plugin, Player player) {
        super(plugin, player);
    }

    @Override
    protected Component title() {
        return lang.component("admin.language-title");
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void decorate() {
        List<String> languages = lang.availableLanguages();
        // Only as many languages as there are content slots get a button; any further codes in the
        // list are not shown.
        for (int i = 0; i < contentSlots.size() && i < languages.size(); i++) {
            String code = languages.get(i);
            // The active language is found by comparing codes as strings.
            boolean active = code.equals(lang.getActiveLanguage());
            Material material = active ? Material.ENCHANTED_BOOK : Material.BOOK;
            String displayName = lang.displayName(code);

            set(contentSlots.get(i), new ItemBuilder(material)
                    .name(TextUtil.parse((active ? "<green>" : "<yellow>") + displayName
                            + " <dark_gray>(" + code + ")"))
                    .lore(active
                            ? lang.componentList("admin.language.current-lore")
                            : lang.componentList("admin.language.select-lore"))
                    .build(), e -> select(code));
        }
        setBackButton(BACK_SLOT, new AdminDashboardMenu(plugin, player));
        setCloseButton(CLOSE_SLOT);
        fillEmpty();
    }

    private void select(String code) {
        // The config is written before the reload, and the confirmation is looked up only after
        // the reload has run.
        plugin.config().setLanguage(code);
        plugin.lang().reload(code);
        plugin.lang().send(player, "admin.language.changed",
                Placeholders.of("current_language", lang.displayName(code)));
        refresh();
    }
}
