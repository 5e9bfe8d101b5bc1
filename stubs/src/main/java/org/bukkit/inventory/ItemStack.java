/* Stand-in for Bukkit's ItemStack: an amount of one type of item. */
package org.bukkit.inventory;

public class ItemStack {
    private final int typeId;
    private final int amount;

    public ItemStack(int typeId, int amount) {
        this.typeId = typeId;
        this.amount = amount;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return typeId + "x" + amount;
    }
}
