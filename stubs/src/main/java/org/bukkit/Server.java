/*
 * Stand-in for the Paper server's Bukkit API: the server itself. It loads plug-ins through their
 * plugin.yml, keeps the players, hands events to the listeners, runs command lines and public chat
 * as a server does, and runs the scheduled tasks on its one thread after each player action.
 */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Where the players' screens and the plug-ins' log are echoed; null keeps them in memory only. */
    public PrintStream console;
    /** Every line the plug-ins logged. */
    public final List<String> log = new ArrayList<>();

    private final File folder;
    /** Every player seen since the start, by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** A server whose plugins/ folder lies in folder. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Loads and enables every jar in plugins/. */
    public void start() throws IOException, ReflectiveOperationException {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                load(jar);
            }
        }
    }

    /** Reads plugin.yml from a plug-in jar or classes folder, creates its main class and enables it. */
    public JavaPlugin load(File source) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        URL url = loader.findResource("plugin.yml");
        if (url == null) {
            throw new IOException(source + " holds no plugin.yml");
        }
        Map<String, Object> yml;
        try (InputStream in = url.openStream()) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-ins. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
    }

    /** The player comes online, known from now on, and PlayerJoinEvent fires. */
    public Player join(String name) {
        Player player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name));
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        scheduler.runPending();
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        online.remove(player);
    }

    /** A chat line: AsyncPlayerChatEvent, then public chat unless a listener cancelled it. */
    public void chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (Player other : getOnlinePlayers()) {
                other.sendMessage("<" + player.getName() + "> " + text);
            }
        }
        scheduler.runPending();
    }

    /** A click on a slot of the player's screen, the menu's slots first; false when no menu is open. */
    public boolean click(Player player, int slot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            return false;
        }
        pluginManager.callEvent(new InventoryClickEvent(view, player, slot, click));
        scheduler.runPending();
        return true;
    }

    /** Runs a command line, without its slash, for the player; false when no plug-in has that command. */
    public boolean dispatch(Player player, String line) {
        String[] words = line.split(" ");
        String label = words[0];
        for (JavaPlugin plugin : plugins) {
            Command command = plugin.getCommand(label);
            if (command != null) {
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                if (!command.getExecutor().onCommand(player, command, label, args)) {
                    player.sendMessage(command.getUsage().replace("<command>", label));
                }
                scheduler.runPending();
                return true;
            }
        }
        player.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return online.contains(player) ? player : null;
    }

    public Player getPlayer(UUID id) {
        for (Player player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }

    public boolean isOnline(Player player) {
        return online.contains(player);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Writes one line of the plug-ins' log. */
    public void log(String line) {
        log.add(line);
        if (console != null) {
            console.println(line);
        }
    }
}
