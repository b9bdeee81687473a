// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) { yaml = new Yaml().load(stream); }
    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of()); }

    /** The "default:" of a permission, or null when plugin.yml names none. */
    public Object getPermissionDefault(String permission) {
        return yaml.get("permissions") instanceof Map<?, ?> permissions && permissions.get(permission) instanceof Map<?, ?> entry ? entry.get("default") : null;
    }
}
