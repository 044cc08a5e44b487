/* Stand-in for the Paper server's Bukkit API: an entity that can have a menu open. */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity {
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The menu on the screen; null when none is open. */
    InventoryView getOpenInventory();
}
