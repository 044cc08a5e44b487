/* Stand-in for the Paper server's Bukkit API: how a menu slot was clicked. */
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, MIDDLE, SHIFT_RIGHT
}
