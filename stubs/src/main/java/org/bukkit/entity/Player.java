/* Stand-in for Bukkit's Player: a player online on the server stand-in; each message it receives is printed as [NAME] text. */
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    public final Set<String> permissions;
    private final String name;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, Set<String> permissions, World world) {
        this.name = name;
        this.permissions = permissions;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        // Strips § colour codes, which Bukkit sends on to the client.
        System.out.println("[" + name + "] " + message.replaceAll("§.", ""));
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return world;
    }

    public Location getEyeLocation() {
        // A fixed point with no world, unlike Bukkit's real eye position.
        return new Location(0, 65.62, 0);
    }
}
