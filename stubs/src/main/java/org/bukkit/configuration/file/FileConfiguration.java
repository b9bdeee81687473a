// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private FileConfiguration defaults;

    public FileConfiguration(Map<String, Object> map) { super(map); }
    public YamlConfigurationOptions options() { return options; }
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new FileConfiguration(new LinkedHashMap<>());
        }
        defaults.set(path, value);
    }

    /** With copyDefaults on, the defaults missing here are added first; set values stay. */
    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults != null) {
            // The defaults are written into this configuration's own map, so get sees them only
            // after such a save, whereas Bukkit's get falls back to defaults whether or not a save
            // happened.
            merge(map, defaults.map);
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(dumper).dump(map);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), options.header == null ? text : "# " + options.header.replace("\n", "\n# ") + "\n" + text);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            Object old = into.get(key);
            if (value instanceof Map && (old == null || old instanceof Map)) {
                into.put(key, merge(old == null ? new LinkedHashMap<>() : (Map<String, Object>) old, (Map<String, Object>) value));
            } else if (old == null) {
                into.put(key, value);
            }
        });
        return into;
    }
}
