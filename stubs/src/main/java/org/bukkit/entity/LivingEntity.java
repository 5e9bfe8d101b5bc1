/* Stand-in for Bukkit's LivingEntity. */
package org.bukkit.entity;

public class LivingEntity extends Entity {
}
