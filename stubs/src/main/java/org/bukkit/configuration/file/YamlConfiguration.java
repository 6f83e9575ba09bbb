// Stand-in for the Paper API's YamlConfiguration: a FileConfiguration read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> root) {
        super(root);
    }

    /** A missing or broken file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            Bukkit.getServer().print("[Server] cannot read " + file + ": " + e.getMessage());
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            Object loaded = new Yaml().load(reader);
            // Keys keep the types SnakeYAML gives them, so a numeric key is not found by its path;
            // the Paper API turns every key into text.
            return new YamlConfiguration(loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>());
        } catch (RuntimeException e) {
            Bukkit.getServer().print("[Server] invalid YAML: " + e.getMessage());
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
