/* Stand-in for Bukkit's Effect: the effects that a plugin plays in a world. */
package org.bukkit;

public enum Effect {
    /**
     * Only POTION_BREAK is defined here; Bukkit's Effect has many more.
     */
    POTION_BREAK
}
