// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.plotsquared.core.plot.Plot;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) { }

    private final List<Handler> handlers = new ArrayList<>();
    private JavaPlugin plugin;

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, while Bukkit also registers the listener class's
        // own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(plugin, listener, method, method.getAnnotation(EventHandler.class)));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** Hands the event to every handler that takes it, in priority order. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event) && !(handler.info().ignoreCancelled() && event.isCancelled())) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failing handler stops the dispatch here, whereas Bukkit logs the error and
                    // goes on to the next handler.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        this.plugin = plugin;
        plugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** PlotSquared counts as enabled once a plot exists. */
    public boolean isPluginEnabled(String name) {
        if (name.equals("PlotSquared")) {
            return !Plot.ALL.isEmpty();
        }
        return plugin != null && plugin.isEnabled() && plugin.getDescription().getName().equals(name);
    }
}
