/* Stand-in for the Paper server's Bukkit API: whoever runs a command. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
