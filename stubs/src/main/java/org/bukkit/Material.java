/* Stand-in for the Paper server's Bukkit API: the item types that FriendZ's menus use. */
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BOOK, EMERALD, FEATHER, LIME_CONCRETE, NETHER_STAR, PAPER, PLAYER_HEAD, RED_CONCRETE,
    WRITABLE_BOOK
}
