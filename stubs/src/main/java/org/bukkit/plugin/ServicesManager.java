// Stand-in for the Paper API's ServicesManager: providers of services, such as Vault's Economy.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {

    private final Map<Class<?>, Object> providers = new HashMap<>();

    /** Host only: registers the provider of a service. */
    public <T> void register(Class<T> service, T provider) {
        // A second provider replaces the first; Paper keeps both, ranked by priority.
        providers.put(service, provider);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = providers.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }
}
