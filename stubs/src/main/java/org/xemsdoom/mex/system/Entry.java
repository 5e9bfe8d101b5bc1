/* Stand-in for MexDB's Entry: one index of the store with its key/value pairs. */
package org.xemsdoom.mex.system;

import java.util.LinkedHashMap;
import java.util.Map;

public class Entry {
    public final String index;
    public final Map<String, String> values = new LinkedHashMap<>();

    public Entry(String index) {
        this.index = index;
    }

    public void addValue(String key, String value) {
        values.put(key, value);
    }
}
