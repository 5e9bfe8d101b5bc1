/* Stand-in for Bukkit's PlayerInventory: 36 slots; the first is the one in the player's hand. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Objects;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItemInHand() {
        return slots[0] == null ? new ItemStack(0, 0) : slots[0];
    }

    public void setItemInHand(ItemStack item) {
        slots[0] = item;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Puts each stack into the first empty slot; a stack with no room left is dropped. */
    public void addItem(ItemStack... items) {
        // Never fills matching partial stacks first, unlike Bukkit.
        for (ItemStack item : items) {
            int slot = firstEmpty();
            if (slot != -1) {
                slots[slot] = item;
            }
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.stream(slots).filter(Objects::nonNull).toArray());
    }
}
