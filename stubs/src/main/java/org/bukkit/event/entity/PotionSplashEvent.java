/* Stand-in for Bukkit's PotionSplashEvent: a thrown potion splashes the entities near it, each at an intensity. */
package org.bukkit.event.entity;

import java.util.Collection;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

public class PotionSplashEvent {
    private final ThrownPotion potion;
    private final Map<LivingEntity, Double> intensities;

    public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> intensities) {
        this.potion = potion;
        this.intensities = intensities;
    }

    public ThrownPotion getEntity() {
        return potion;
    }

    public Collection<LivingEntity> getAffectedEntities() {
        return intensities.keySet();
    }

    /**
     * Stores any value; Bukkit removes the entity at 0 or below and caps at 1.
     */
    public void setIntensity(LivingEntity entity, double intensity) {
        intensities.put(entity, intensity);
    }
}
