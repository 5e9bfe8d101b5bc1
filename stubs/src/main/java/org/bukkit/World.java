/* Stand-in for Bukkit's World: the server stand-in's one world; it prints each effect played in it. */
package org.bukkit;

public class World {

    public void playEffect(Location location, Effect effect, int data) {
        System.out.println("effect " + effect + " (" + data + ") at " + location);
    }
}
