/* Stand-in for Bukkit's Entity: anything in the world. */
package org.bukkit.entity;

public class Entity {
}
