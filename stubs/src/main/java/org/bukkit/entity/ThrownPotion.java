/* Stand-in for Bukkit's ThrownPotion: a splash potion in flight. */
package org.bukkit.entity;

public class ThrownPotion extends Projectile {

    public ThrownPotion(LivingEntity shooter) {
        super(shooter);
    }
}
