/*
 * Stand-in for MexDB, the flat-file store that holds the marriages (no registry serves it): a small working
 * replacement that keeps its entries, in the order they were added, in the YAML file <dir>/<name>.yml.
 */
package org.xemsdoom.mex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xemsdoom.mex.system.Entry;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

public class MexDB {
    private final File file;
    private final Map<String, Map<String, String>> entries;

    public MexDB(String dir, String name) {
        file = new File(dir, name + ".yml");
        file.getParentFile().mkdirs();
        try {
            Map<String, Map<String, String>> stored = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            entries = stored == null ? new LinkedHashMap<>() : stored;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds the entry last, in place of one with the same index. */
    public void addEntry(Entry entry) {
        entries.remove(entry.index);
        entries.put(entry.index, entry.values);
    }

    public boolean hasIndex(String index) {
        return entries.containsKey(index);
    }

    public String getString(String index, String key) {
        Map<String, String> values = entries.get(index);
        return values == null ? null : values.get(key);
    }

    public void removeValue(String index, String key) {
        Map<String, String> values = entries.get(index);
        if (values != null) {
            values.remove(key);
        }
    }

    public void removeEntry(String index) {
        entries.remove(index);
    }

    public Set<String> getIndices() {
        return entries.keySet();
    }

    /** Writes every entry to the file. */
    public void push() {
        try {
            Files.writeString(file.toPath(), new Yaml().dumpAs(entries, Tag.MAP, DumperOptions.FlowStyle.BLOCK));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
