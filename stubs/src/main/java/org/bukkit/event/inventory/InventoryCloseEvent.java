/* Stand-in for the Paper server's Bukkit API: a menu has left a player's screen. */
package org.bukkit.event.inventory;

public class InventoryCloseEvent {
}
