// Stand-in for the Paper API's FileConfiguration: settings under dotted paths over nested maps.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileConfiguration {

    protected final Map<String, Object> root;
    private FileConfiguration defaults;

    protected FileConfiguration(Map<String, Object> root) {
        this.root = root;
    }

    /** The value at the path, else the defaults' value; null for a section or list. */
    public String getString(String path) {
        Object value = get(path);
        if (value == null && defaults != null) {
            return defaults.getString(path);
        }
        return value == null || value instanceof Map || value instanceof List ? null : String.valueOf(value);
    }

    /** The list at the path, else the defaults' list, else an empty list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Every item becomes text through String.valueOf, nested maps and lists included; the
            // Paper API keeps only strings, numbers, booleans and characters and skips the rest.
            list.forEach(item -> out.add(String.valueOf(item)));
        } else if (defaults != null) {
            return defaults.getStringList(path);
        }
        return out;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    private Object get(String path) {
        Object current = root;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(key);
        }
        return current;
    }
}
