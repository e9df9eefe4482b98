// Stand-in for Bukkit's PluginManager: the loaded plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Class<?> eventType, Listener listener, Method method) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Registers each @EventHandler method of the listener that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class, where Bukkit also registers inherited
        // public ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(EventHandler.class) && params.length == 1
                    && Event.class.isAssignableFrom(params[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(params[0], listener, method));
            }
        }
    }

    /** Hands the event to every handler of its type, in registration order. */
    public void callEvent(Event event) {
        // Handlers run in registration order, while Bukkit sorts them by priority and honours
        // ignoreCancelled.
        for (Handler handler : handlers) {
            if (handler.eventType().isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                    Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event "
                            + event.getClass().getSimpleName() + " to " + handler.listener().getClass().getName(), cause);
                }
            }
        }
    }
}
