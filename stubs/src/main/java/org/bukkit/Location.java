/* Stand-in for the Paper server's Bukkit API: where a player stands; this stand-in has no world to place them in. */
package org.bukkit;

public class Location {
}
