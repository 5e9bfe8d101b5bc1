/* Stand-in for Metrics, the MCStats statistics client: its statistics server can't be reached, so start() sends nothing. */
package com.dalleto.marryme;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

    /**
     * This constructor never throws, unlike MCStats Metrics, which reads its own config file and
     * may throw IOException.
     */
    public Metrics(Plugin plugin) throws IOException {
    }

    public void start() {
    }
}
