/*
 * Stand-in for the Paper server's console: in the current folder it loads and enables every jar
 * in plugins/, plays the players from the lines on standard input until "stop" or the end of
 * input, then disables the plug-ins. Each line a player sees is printed led by their name. A click's
 * SLOT counts the menu's slots first, then the player's own inventory below it:
 *   join NAME | quit NAME | op NAME | cmd NAME LINE | chat NAME TEXT | click NAME SLOT [TYPE] | stop
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.console = System.out;
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                try {
                    String error = run(server, line.trim().split(" ", 3));
                    if (error != null) {
                        System.out.println("error: " + error);
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
        }
        server.stop();
    }

    /** Plays one console line; the error to print, or null. */
    private static String run(Server server, String[] words) {
        if (words.length < 2) {
            return "expected a verb and a player name";
        }
        if (words[0].equals("join")) {
            server.join(words[1]);
            return null;
        }
        if (!Set.of("quit", "op", "cmd", "chat", "click").contains(words[0])) {
            return "unknown verb " + words[0];
        }
        Player player = server.getPlayer(words[1]);
        if (player == null) {
            return words[1] + " is not online";
        }
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "quit" -> server.quit(player);
            case "op" -> player.setOp(true);
            case "cmd" -> player.performCommand(rest);
            case "chat" -> server.chat(player, rest);
            case "click" -> {
                String[] click = rest.split(" ");
                ClickType type = click.length > 1 ? ClickType.valueOf(click[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                if (!server.click(player, Integer.parseInt(click[0]), type)) {
                    return words[1] + " has no menu open";
                }
            }
        }
        return null;
    }
}
