/*
 * Loads message translations from YAML files in a lang folder under the plugin's data folder and
 * turns keys into Adventure components for players and the console. load copies the bundled en_US
 * and id_ID files out of the jar when they are absent, then reads en_US as the fallback and the
 * configured language as the active file; reload can swap languages later. Each lookup tries the
 * active file, then the fallback, and finally returns the key itself, so a missing message shows
 * its key rather than failing. Placeholders written as {name} are replaced by plain text
 * substitution before TextUtil parses the result, and send prepends the parsed prefix message.
 */
package com.lanmetor.nightmarket.lang;

import com.lanmetor.nightmarket.NightMarketPlugin;
import com.lanmetor.nightmarket.util.Placeholders;
import com.lanmetor.nightmarket.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LangManager {

    public static final String DEFAULT_LANGUAGE = "en_US";
    private static final String[] BUNDLED = {"en_US", "id_ID"};

    private final NightMarketPlugin plugin;
    private final File langFolder;
    /**
     * active and fallback stay null until load runs, and lookups then return the bare key, or an
     * empty list for lists; when the chosen language is missing, active is the same object as
     * fallback.
     */
    private FileConfiguration active;
    private FileConfiguration fallback;
    private String activeName = DEFAULT_LANGUAGE;

    public LangManager(NightMarketPlugin plugin) {
        this.plugin = plugin;
        this.langFolder = new File(plugin.getDataFolder(), "lang");
    }

    public void load() {
        // A folder that cannot be created is only logged, and loading continues.
        if (!langFolder.exists() && !langFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create lang folder.");
        }
        for (String name : BUNDLED) {
            saveBundled(name);
        }
        fallback = read(DEFAULT_LANGUAGE);
        reload(plugin.config().getLanguage());
    }

    public void reload(String language) {
        // fallback is re-read on every reload so edits to en_US.yml are picked up; if that file is
        // missing, fallback is null and, when the requested language is missing too, so is active.
        fallback = read(DEFAULT_LANGUAGE);
        FileConfiguration loaded = read(language);
        // A name with no file on disk, such as fr_FR, is logged and replaced by en_US, so
        // getActiveLanguage reports en_US rather than the requested name.
        if (loaded == null) {
            plugin.getLogger().warning("Language '" + language + "' not found, using " + DEFAULT_LANGUAGE + ".");
            active = fallback;
            activeName = DEFAULT_LANGUAGE;
        } else {
            active = loaded;
            activeName = language;
        }
    }

    public String getActiveLanguage() {
        return activeName;
    }

    public List<String> availableLanguages() {
        List<String> result = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = langFolder.listFiles((dir, n) -> n.endsWith(".yml"));
        if (files != null) {
            for (File f : files) {
                // Drops the four-character .yml suffix, so id_ID.yml lists as id_ID.
                result.add(f.getName().substring(0, f.getName().length() - 4));
            }
        }
        // An empty result still reports en_US, so callers get at least one entry, sorted
        // alphabetically.
        if (result.isEmpty()) {
            result.add(DEFAULT_LANGUAGE);
        }
        Collections.sort(result);
        return result;
    }

    public String displayName(String language) {
        // Reads the file from disk on each call; a missing file or a missing language-name key
        // makes the code itself the display name.
        FileConfiguration cfg = read(language);
        if (cfg != null) {
            String name = cfg.getString("language-name");
            if (name != null) {
                return name;
            }
        }
        return language;
    }

    private String raw(String key) {
        // Active values include the jar defaults attached in read, so the en_US fallback only
        // serves keys absent from both the on-disk and bundled copy of the active language; a key
        // found nowhere, such as common.cancel-hint, comes back as the text itself.
        String value = active != null ? active.getString(key) : null;
        if (value == null && fallback != null) {
            value = fallback.getString(key);
        }
        return value != null ? value : key;
    }

    private List<String> rawList(String key) {
        List<String> value = active != null ? active.getStringList(key) : null;
        // An empty list in the active file counts as missing and falls back to en_US; if neither
        // has it, the result is empty and componentList yields no lines.
        if ((value == null || value.isEmpty()) && fallback != null) {
            value = fallback.getStringList(key);
        }
        return value != null ? value : Collections.emptyList();
    }

    public Component component(String key) {
        return component(key, Placeholders.empty());
    }

    public Component component(String key, Placeholders placeholders) {
        return TextUtil.parse(apply(raw(key), placeholders.asMap()));
    }

    public List<Component> componentList(String key) {
        return componentList(key, Placeholders.empty());
    }

    public List<Component> componentList(String key, Placeholders placeholders) {
        List<Component> out = new ArrayList<>();
        for (String line : rawList(key)) {
            out.add(TextUtil.parse(apply(line, placeholders.asMap())));
        }
        return out;
    }

    public String string(String key, Placeholders placeholders) {
        return apply(raw(key), placeholders.asMap());
    }

    public void send(CommandSender target, String key) {
        send(target, key, Placeholders.empty());
    }

    public void send(CommandSender target, String key, Placeholders placeholders) {
        // The prefix is parsed without placeholders and joined in front of the message as one
        // component.
        Component prefix = TextUtil.parse(raw("prefix"));
        target.sendMessage(prefix.append(component(key, placeholders)));
    }

    public void sendRaw(CommandSender target, String key, Placeholders placeholders) {
        // Same as send, but without the prefix.
        target.sendMessage(component(key, placeholders));
    }

    private String apply(String input, Map<String, String> placeholders) {
        if (input == null) {
            return "";
        }
        String result = input;
        // Each {key} token is replaced literally, one map entry at a time: with player=Steve, "Hi
        // {player}" becomes "Hi Steve"; a value that itself contains a token may be replaced by a
        // later entry, depending on map order, and unknown tokens stay as written.
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            result = result.replace("{" + e.getKey() + "}", e.getValue());
        }
        return result;
    }

    private FileConfiguration read(String language) {
        File file = new File(langFolder, language + ".yml");
        // A language exists only if its file is on disk; a resource that is in the jar but was
        // never copied out still gives null.
        if (!file.exists()) {
            return null;
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // The jar's copy of the same file becomes the defaults, so keys missing from an older
        // on-disk file still resolve; an IOException on the bundled copy is ignored and the file
        // loads without defaults.
        InputStream defStream = plugin.getResource("lang/" + language + ".yml");
        if (defStream != null) {
            try (InputStreamReader reader = new InputStreamReader(defStream, StandardCharsets.UTF_8)) {
                cfg.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException ignored) {
            }
        }
        return cfg;
    }

    private void saveBundled(String name) {
        File file = new File(langFolder, name + ".yml");
        // Only missing files are copied, and the false flag also refuses to overwrite, so edited
        // translations survive restarts; saveResource throws IllegalArgumentException when the jar
        // lacks the resource, which is logged and skipped.
        if (!file.exists()) {
            try {
                plugin.saveResource("lang/" + name + ".yml", false);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Bundled language missing from jar: " + name);
            }
        }
    }

    public List<String> bundledLanguages() {
        // Names of the files load copies from the jar, in declaration order, not the languages
        // actually present on disk.
        return Arrays.asList(BUNDLED);
    }
}
