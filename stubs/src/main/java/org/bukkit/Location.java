/* Stand-in for Bukkit's Location: a point in the world. */
package org.bukkit;

public class Location {
    private double x;
    private double y;
    private double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public String toString() {
        // Bare x, y, z; Bukkit prints Location{world=...}.
        return x + ", " + y + ", " + z;
    }
}
