/* Stand-in for the Paper server's Bukkit API: what runs a command. */
package org.bukkit.command;

public interface CommandExecutor {
    /** False makes the server send the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
