// Stand-in for the Paper API's PluginManager: loaded plug-ins and their event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** Host only: makes a plug-in known by its name. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, inherited ones included, so a non-public @EventHandler
        // is never registered; the Paper API also picks up non-public handler methods the listener
        // class declares itself.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, spec));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.spec().priority()));
    }

    /** Host only: calls every listener of the event's type, LOWEST priority first. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Bukkit.getServer().print("[Server] listener failed: " + e.getCause());
                e.printStackTrace();
            }
        }
    }

    /** Calls onDisable, then drops the plug-in's listeners and tasks. */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.isEnabled()) {
            javaPlugin.setEnabled(false);
        }
        handlers.removeIf(h -> h.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }
}
