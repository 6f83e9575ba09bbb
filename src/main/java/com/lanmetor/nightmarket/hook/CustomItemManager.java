/*
 * Detects which of three custom-item plugins are installed and loadable, then converts between
 * their items and portable string identifiers, calling each plugin's API only through reflection
 * so none of them is needed at compile time. setup fills the set of detected provider keys, and
 * identify, resolve and isAvailable all consult that set, so setup must run first; until then
 * every lookup finds nothing, and rerunning it detects from scratch. identify turns an ItemStack
 * into "provider\0id", split breaks that back apart, and resolve rebuilds an ItemStack from the
 * two parts. Reflective failures of any kind are swallowed and reported as null rather than
 * thrown.
 */
package com.lanmetor.nightmarket.hook;

import com.lanmetor.nightmarket.NightMarketPlugin;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class CustomItemManager {

    public static final String ORAXEN = "oraxen";
    public static final String ITEMSADDER = "itemsadder";
    public static final String MMOITEMS = "mmoitems";

    private final NightMarketPlugin plugin;
    /**
     * Detected provider keys in insertion order, which is the detection order in setup;
     * availableProviders hands out a copy so callers cannot change this set.
     */
    private final Set<String> available = new LinkedHashSet<>();

    public CustomItemManager(NightMarketPlugin plugin) {
        this.plugin = plugin;
    }

    public void setup() {
        // Cleared first so a repeated setup starts from no providers; with hooks.custom-items set
        // to false (default true) the set stays empty and every identify and resolve returns null.
        available.clear();
        if (!plugin.getConfig().getBoolean("hooks.custom-items", true)) {
            return;
        }
        detect("Oraxen", "io.th0rgal.oraxen.api.OraxenItems", ORAXEN);
        detect("ItemsAdder", "dev.lone.itemsadder.api.CustomStack", ITEMSADDER);
        detect("MMOItems", "net.Indyuce.mmoitems.MMOItems", MMOITEMS);
    }

    /**
     * A provider counts only when the server reports a plugin under pluginName and probeClass also
     * loads; a missing plugin returns early and an unloadable class is silently skipped, so
     * nothing is logged either way.
     */
    private void detect(String pluginName, String probeClass, String key) {
        if (plugin.getServer().getPluginManager().getPlugin(pluginName) == null) {
            return;
        }
        try {
            Class.forName(probeClass);
            available.add(key);
        } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
        }
    }

    public boolean isAnyAvailable() {
        return !available.isEmpty();
    }

    public boolean isAvailable(String provider) {
        return provider != null && available.contains(provider);
    }

    public Set<String> availableProviders() {
        return new LinkedHashSet<>(available);
    }

    // Returns "provider\0id" for the first provider that recognises the item, or null.
    public String identify(ItemStack item) {
        if (item == null) {
            return null;
        }
        // Providers are tried in a fixed order, Oraxen, then ItemsAdder, then MMOItems, so an item
        // recognised by more than one gets the first provider's key; an MMOItems item of type
        // SWORD and id CUTLASS yields "mmoitems\0SWORD:CUTLASS", with NUL as the separator split
        // looks for.
        if (available.contains(ORAXEN)) {
            String id = oraxenId(item);
            if (id != null) {
                return ORAXEN + '\0' + id;
            }
        }
        if (available.contains(ITEMSADDER)) {
            String id = itemsAdderId(item);
            if (id != null) {
                return ITEMSADDER + '\0' + id;
            }
        }
        if (available.contains(MMOITEMS)) {
            String id = mmoItemsId(item);
            if (id != null) {
                return MMOITEMS + '\0' + id;
            }
        }
        return null;
    }

    public String[] split(String identifier) {
        if (identifier == null) {
            return null;
        }
        // Splits at the first NUL only, so the id part keeps anything after it;
        // "oraxen\0ruby_sword" gives ["oraxen", "ruby_sword"], and a string with no NUL gives null
        // rather than an array.
        int sep = identifier.indexOf('\0');
        if (sep < 0) {
            return null;
        }
        return new String[]{identifier.substring(0, sep), identifier.substring(sep + 1)};
    }

    public ItemStack resolve(String provider, String id) {
        // Providers not detected by setup are refused here, so the reflective builders below only
        // run when their plugin was found; their exceptions, and any error, are caught below and
        // become null.
        if (provider == null || id == null || !available.contains(provider)) {
            return null;
        }
        try {
            return switch (provider) {
                case ORAXEN -> oraxenItem(id);
                case ITEMSADDER -> itemsAdderItem(id);
                case MMOITEMS -> mmoItemsItem(id);
                default -> null;
            };
        } catch (Throwable ignored) {
            return null;
        }
    }

    private String oraxenId(ItemStack item) {
        try {
            // The class and method are looked up on every call rather than cached; any failure,
            // including a missing class or method, makes the item count as not an Oraxen item.
            Class<?> c = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
            Method m = c.getMethod("getIdByItem", ItemStack.class);
            Object id = m.invoke(null, item);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private ItemStack oraxenItem(String id) throws Exception {
        Class<?> c = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
        // Only an explicit Boolean false stops here; a non-Boolean result falls through to
        // getItemById. Exceptions from these calls propagate to resolve.
        Object exists = c.getMethod("exists", String.class).invoke(null, id);
        if (exists instanceof Boolean b && !b) {
            return null;
        }
        Object builder = c.getMethod("getItemById", String.class).invoke(null, id);
        if (builder == null) {
            return null;
        }
        // getItemById returns a builder, and build, found on the builder's runtime class, produces
        // the stack; a result that is not an ItemStack becomes null.
        Object stack = builder.getClass().getMethod("build").invoke(builder);
        return stack instanceof ItemStack is ? is : null;
    }

    private String itemsAdderId(ItemStack item) {
        try {
            Class<?> c = Class.forName("dev.lone.itemsadder.api.CustomStack");
            // byItemStack returns null for items ItemsAdder does not own, which ends the lookup
            // before getNamespacedID is called.
            Object custom = c.getMethod("byItemStack", ItemStack.class).invoke(null, item);
            if (custom == null) {
                return null;
            }
            Object id = custom.getClass().getMethod("getNamespacedID").invoke(custom);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private ItemStack itemsAdderItem(String id) throws Exception {
        Class<?> c = Class.forName("dev.lone.itemsadder.api.CustomStack");
        // getInstance takes the namespaced id that itemsAdderId produced, so the two round-trip
        // through the stored identifier.
        Object custom = c.getMethod("getInstance", String.class).invoke(null, id);
        if (custom == null) {
            return null;
        }
        Object stack = custom.getClass().getMethod("getItemStack").invoke(custom);
        return stack instanceof ItemStack is ? is : null;
    }

    private String mmoItemsId(ItemStack item) {
        try {
            // Tags are read through a class other than the one detect probes, so if this class
            // cannot be loaded the item is simply not identified as an MMOItems item.
            Class<?> nbtClass = Class.forName("io.lumine.mythic.lib.api.item.NBTItem");
            Object nbt = nbtClass.getMethod("get", ItemStack.class).invoke(null, item);
            Method getString = nbtClass.getMethod("getString", String.class);
            Object type = getString.invoke(nbt, "MMOITEMS_ITEM_TYPE");
            Object id = getString.invoke(nbt, "MMOITEMS_ITEM_ID");
            // Both tags must be present and non-empty; type SWORD and id CUTLASS give
            // "SWORD:CUTLASS", the form mmoItemsItem parses back.
            if (type == null || id == null || type.toString().isEmpty() || id.toString().isEmpty()) {
                return null;
            }
            return type + ":" + id;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private ItemStack mmoItemsItem(String typeAndId) throws Exception {
        // Splits at the first colon, so the type must not contain one while the id may; input with
        // no colon gives null.
        int sep = typeAndId.indexOf(':');
        if (sep < 0) {
            return null;
        }
        String type = typeAndId.substring(0, sep);
        String id = typeAndId.substring(sep + 1);
        Class<?> c = Class.forName("net.Indyuce.mmoitems.MMOItems");
        // The item is fetched through the instance held in the static field named plugin, passed
        // as the receiver of getItem.
        Object instance = c.getField("plugin").get(null);
        Method getItem = c.getMethod("getItem", String.class, String.class);
        Object stack = getItem.invoke(instance, type, id);
        return stack instanceof ItemStack is ? is : null;
    }
}
