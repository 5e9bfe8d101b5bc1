/* Stand-in for Bukkit's Projectile: something thrown or shot, with who shot it. */
package org.bukkit.entity;

public class Projectile extends Entity {
    private final LivingEntity shooter;

    public Projectile(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
