/*
 * Stand-in for Bukkit's FileConfiguration: a plugin's config.yml, read and written with SnakeYAML.
 * A dotted path is a nested key; its options (header, copyDefaults) are set on the configuration itself.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

public class FileConfiguration {
    private final File file;
    private final Map<String, Object> root;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private String header;

    public FileConfiguration(File file) {
        this.file = file;
        try {
            Map<String, Object> stored = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            root = stored == null ? new LinkedHashMap<>() : stored;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the configuration itself, where Bukkit returns a separate options object.
     */
    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration header(String header) {
        this.header = header;
        return this;
    }

    /** With true, puts each default in where its path has no value. */
    public FileConfiguration copyDefaults(boolean copy) {
        // Copies the defaults once, at this call. Bukkit only sets a flag, so defaults added later
        // are still saved there but not here.
        if (copy) {
            defaults.forEach((path, value) -> {
                if (get(path) == null) {
                    set(path, value);
                }
            });
        }
        return this;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        node.put(keys[keys.length - 1], value);
    }

    /** Writes the header as # lines, then the values. */
    public void save() {
        StringBuilder text = new StringBuilder();
        if (header != null) {
            for (String line : header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        text.append(new Yaml().dumpAs(root, Tag.MAP, DumperOptions.FlowStyle.BLOCK));
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
