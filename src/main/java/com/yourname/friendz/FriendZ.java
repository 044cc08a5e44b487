/*
 * Runs a Bukkit friends plugin: players send, accept and deny friend requests, keep a per-friend
 * level from 1 to 10, list friends by page, and message online friends either by command or
 * through a chat toggle that redirects all their chat. Persistent state lives in one YAML file
 * keyed by each player's UUID, with a friends list, a levels section and a names section, and
 * every change is saved at once; pending requests, reply history and chat toggles sit only in
 * memory maps. Commands enter through onCommand, chat and joins through event handlers, and a
 * separate GUI class calls the public handle methods and getters. All outgoing text is MiniMessage
 * or ampersand markup, turned into legacy section-coded strings by formatMessage just before
 * sending.
 */
package com.yourname.friendz;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as the plugin main class, the executor for the friend, msf and friendz commands, and the
 * event listener at once; onEnable registers this same instance for all three roles.
 */
public class FriendZ extends JavaPlugin implements Listener {

    /**
     * Points at frienddata.yml in the plugin data folder; set by loadFriendData and reused by
     * every save.
     */
    private File friendDataFile;
    /**
     * In-memory copy of frienddata.yml. Paths are '<uuid>.friends' (list of friend UUID strings),
     * '<uuid>.levels.<friendUuid>' (int, read with default 1) and '<uuid>.names.<friendUuid>'
     * (name recorded when the friendship was added). Each side of a friendship is stored under its
     * own player, so A listing B says nothing about B listing A.
     */
    private FileConfiguration friendData;
    /**
     * Config prefix as raw markup; it is prepended to most replies, which go through formatMessage
     * in sendMessage. getPrefix hands the GUI its formatted form.
     */
    private String prefix;

    /**
     * Created in onEnable whatever the flag; formatMessage and escapeChatText use it only while
     * miniMessageEnabled is set, and take their plain paths otherwise.
     */
    private MiniMessage miniMessage;
    private boolean miniMessageEnabled;

    /**
     * Reply history keyed by the recipient: each direct message appends the sender's UUID to the
     * recipient's list, and '/msf r' reads the last entry, the most recent sender. Kept only in
     * memory.
     */
    private Map<UUID, List<UUID>> msgReplies = new HashMap<>();
    /**
     * Pending requests keyed by the player who received them, holding the set of senders; the set
     * stops duplicate requests from one sender. This class never writes them to friendData, so
     * requests exist only while the server runs.
     */
    private Map<UUID, Set<UUID>> friendRequests = new HashMap<>();
    /**
     * While a player has an entry, onPlayerChat cancels their public chat and forwards it to the
     * mapped UUID; entries are dropped on an exit word, on a second toggle command, or when the
     * target is found offline. onPlayerChat reads and drops entries off the main thread, hence
     * the concurrent map.
     */
    private Map<UUID, UUID> chatToggle = new ConcurrentHashMap<>(); // Maps player to their chat friend

    private boolean notifyFriendJoin;
    private boolean enableGui;
    /**
     * Upper bound on the size of a player's own friends list, checked before sending a request or
     * adding directly; the friendz.bypasslimit permission skips it.
     */
    private int maxFriends;
    /**
     * Page size for '/friend list'; used as the divisor when counting pages.
     */
    private int friendsPerPage;

    /**
     * Created by onEnable or reload the first time the GUI is enabled, then kept; every use checks
     * enableGui and null first.
     */
    private FriendZGUI guiHandler;

    // Sound configurations
    private String friendAddedSound;
    /**
     * Each sound field holds a Sound constant name or NONE; playSound resolves it at play time, so
     * a bad name only fails, silently, when the sound is due.
     */
    private String friendRemovedSound;
    private String messageReceivedSound;
    private String requestSentSound;
    private String requestReceivedSound;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml when the data folder has none, so loadConfig reads the
        // shipped file.
        saveDefaultConfig();
        loadConfig();

        // Created whatever the flag, so a reload that turns minimessage.enabled on finds it;
        // formatMessage and escapeChatText check the flag before using it.
        miniMessage = MiniMessage.miniMessage();

        // Friend data is loaded before the GUI is built and before listeners or commands are
        // registered, so nothing can reach a null friendData.
        loadFriendData();

        if (enableGui) {
            guiHandler = new FriendZGUI(this);
        }

        getServer().getPluginManager().registerEvents(this, this);
        // Each command name has to be declared in plugin.yml; getCommand returns null for an
        // undeclared name and setExecutor would then throw.
        getCommand("friend").setExecutor(this);
        getCommand("msf").setExecutor(this);
        getCommand("friendz").setExecutor(this);

        getLogger().info("FriendZ has been enabled! GUI Mode: " + (enableGui ? "Enabled" : "Disabled") + ", MiniMessage: " + (miniMessageEnabled ? "Enabled" : "Disabled"));
    }

    @Override
    public void onDisable() {
        // Writes friend lists, levels and names back to disk; the request, reply and toggle maps
        // are not part of friendData and are lost at shutdown.
        saveFriendData();
        getLogger().info("FriendZ has been disabled!");
    }

    private void loadConfig() {
        FileConfiguration config = getConfig();
        String rawPrefix = config.getString("prefix", "<aqua>[FriendZ]</aqua> ");
        // This flag decides both how formatMessage parses text and whether getFriendshipLevelColor
        // keeps its tags or swaps them for ampersand codes.
        miniMessageEnabled = config.getBoolean("minimessage.enabled", true);

        // Kept as markup: formatMessage parses it with each line, once miniMessage exists
        prefix = rawPrefix;
        notifyFriendJoin = config.getBoolean("notify-friend-join", true);
        enableGui = config.getBoolean("enable-gui", true);
        maxFriends = config.getInt("max-friends", 100);
        friendsPerPage = config.getInt("list.per-page", 8);

        // Load sound configurations
        friendAddedSound = config.getString("sounds.friend-added", "ENTITY_EXPERIENCE_ORB_PICKUP");
        friendRemovedSound = config.getString("sounds.friend-removed", "BLOCK_NOTE_BLOCK_BASS");
        messageReceivedSound = config.getString("sounds.message-received", "ENTITY_PLAYER_LEVELUP");
        requestSentSound = config.getString("sounds.request-sent", "BLOCK_NOTE_BLOCK_PLING");
        requestReceivedSound = config.getString("sounds.request-received", "BLOCK_NOTE_BLOCK_CHIME");
    }

    /**
     * Turns markup into the legacy section-sign string that player.sendMessage(String) shows. With
     * MiniMessage on, tags are parsed into an Adventure Component and serialized back with
     * legacySection, so '<green>Hi' becomes a section sign, 'a', then 'Hi'. If parsing throws, or
     * MiniMessage is off or not yet created, only ampersand codes such as '&a' are translated.
     */
    private String formatMessage(String message) {
        if (miniMessageEnabled && miniMessage != null) {
            try {
                Component component = miniMessage.deserialize(message);
                return LegacyComponentSerializer.legacySection().serialize(component);
            } catch (Exception e) {
                // Fallback to legacy formatting if MiniMessage parsing fails
                return ChatColor.translateAlternateColorCodes('&', message);
            }
        } else {
            return ChatColor.translateAlternateColorCodes('&', message);
        }
    }

    /**
     * Every player-facing line goes through here, so callers pass raw markup rather than
     * preformatted text, the prefix included.
     */
    private void sendMessage(Player player, String message) {
        player.sendMessage(formatMessage(message));
    }

    /**
     * Escapes MiniMessage tags in player-typed text so a message such as '<red>hi' is shown
     * literally instead of being parsed when the line passes through formatMessage. With
     * MiniMessage off the text is returned unchanged.
     */
    private String escapeChatText(String text) {
        if (miniMessageEnabled && miniMessage != null) {
            return miniMessage.escapeTags(text);
        }
        return text;
    }

    /**
     * Opens frienddata.yml, first creating the data folder and copying the bundled resource of
     * that name when the file does not exist. Called on enable and on reload; each call replaces
     * friendData with what is on disk.
     */
    private void loadFriendData() {
        friendDataFile = new File(getDataFolder(), "frienddata.yml");
        if (!friendDataFile.exists()) {
            friendDataFile.getParentFile().mkdirs();
            saveResource("frienddata.yml", false);
        }
        friendData = YamlConfiguration.loadConfiguration(friendDataFile);
    }

    /**
     * Writes the whole friendData to disk. A failed write is logged and swallowed, leaving the
     * in-memory data as the only copy of the change.
     */
    private void saveFriendData() {
        try {
            friendData.save(friendDataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save friend data!");
            e.printStackTrace();
        }
    }

    /**
     * Announces logins between friends. Friendship is checked from the online player's list only,
     * and that side's level colours both messages, so the joiner gets one 'is currently online'
     * line per online player who lists them.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!notifyFriendJoin) return;

        Player joiningPlayer = event.getPlayer();
        UUID joiningPlayerUUID = joiningPlayer.getUniqueId();

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (onlinePlayer.equals(joiningPlayer)) continue;

            if (areFriends(onlinePlayer.getUniqueId(), joiningPlayerUUID)) {
                int level = getFriendshipLevel(onlinePlayer.getUniqueId(), joiningPlayerUUID);
                String levelColor = getFriendshipLevelColor(level);

                sendMessage(onlinePlayer, prefix + "<green>Your friend " + levelColor + joiningPlayer.getName() + "<green> just logged in!");
                sendMessage(joiningPlayer, prefix + "<green>Your friend " + levelColor + onlinePlayer.getName() + "<green> is currently online!");
            }
        }
    }

    /**
     * Runs off the main server thread, so it only decides and cancels; the work that sends
     * messages or changes friend data is handed to the main thread with runTask. Chat-toggle
     * routing is checked first, then pending GUI input; a line that matches neither is left as
     * normal public chat.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Handle chat toggle
        if (chatToggle.containsKey(player.getUniqueId())) {
            UUID targetUUID = chatToggle.get(player.getUniqueId());
            Player targetPlayer = Bukkit.getPlayer(targetUUID);

            if (targetPlayer != null && targetPlayer.isOnline()) {
                // Cancelling stops the line from reaching public chat; it happens before the
                // exit-word check so '!exit' itself is not broadcast either.
                event.setCancelled(true);

                // Only a whole message equal to one of the three exit words, in any case, ends the
                // toggle; '!exit now' is forwarded as an ordinary message.
                String message = event.getMessage();

                // Check for exit commands
                if (message.equalsIgnoreCase("!exit") || message.equalsIgnoreCase("!quit") || message.equalsIgnoreCase("!stop")) {
                    chatToggle.remove(player.getUniqueId());
                    sendMessage(player, prefix + "<yellow>Chat toggle disabled. You're now back to normal chat.");
                    return;
                }

                // Send message to target
                Bukkit.getScheduler().runTask(this, () -> {
                    sendDirectMessage(player, targetPlayer, message);
                });
                return;
            } else {
                // Target is offline, disable chat toggle
                chatToggle.remove(player.getUniqueId());
                // The event is not cancelled on this path, so the line falls through to the GUI
                // check and otherwise goes to public chat.
                sendMessage(player, prefix + "<red>Your chat friend went offline. Chat toggle disabled.");
            }
        }

        // Handle GUI input
        if (enableGui && guiHandler != null && guiHandler.hasPendingInput(player)) {
            // The GUI records what kind of text it is waiting for; this chat line is taken as that
            // input and never reaches public chat.
            event.setCancelled(true);
            String inputType = guiHandler.getPendingInputType(player);
            String message = event.getMessage();

            // The pending input is cleared inside the task, after handling, whatever the input
            // type; a type that matches no branch is simply dropped.
            Bukkit.getScheduler().runTask(this, () -> {
                if (inputType.equals("ADD_FRIEND")) {
                    handleSendFriendRequest(player, message);
                } else if (inputType.equals("REMOVE_FRIEND")) {
                    handleRemoveFriend(player, message);
                } else if (inputType.startsWith("MESSAGE:")) {
                    // 'MESSAGE:' is eight characters long, so for 'MESSAGE:<uuid>' this leaves
                    // just the UUID string, which handleMessageFriendGUI parses.
                    String targetUUID = inputType.substring(8);
                    handleMessageFriendGUI(player, targetUUID, message);
                }

                guiHandler.removePendingInput(player);
            });
        }
    }

    /**
     * One-sided check: true when player2's UUID string is in player1's friends list, whatever
     * player2's own list holds.
     */
    private boolean areFriends(UUID player1, UUID player2) {
        List<String> player1Friends = friendData.getStringList(player1.toString() + ".friends");
        return player1Friends.contains(player2.toString());
    }

    private int getFriendshipLevel(UUID player1, UUID player2) {
        // Levels missing from the file read as 1, the same value addFriendship writes for a new
        // friend.
        return friendData.getInt(player1.toString() + ".levels." + player2.toString(), 1);
    }

    /**
     * Maps a level to a colour tag from config: 10 and above uses levels.colors.10, 7 to 9 uses
     * 7-9, 4 to 6 uses 4-6, and anything lower, zero and negatives included, uses 1-3. Level 5,
     * for example, reads levels.colors.4-6 and falls back to '<aqua>'.
     */
    public String getFriendshipLevelColor(int level) {
        String colorTag;
        if (level >= 10) {
            colorTag = getConfig().getString("levels.colors.10", "<gold>");
        } else if (level >= 7) {
            colorTag = getConfig().getString("levels.colors.7-9", "<light_purple>");
        } else if (level >= 4) {
            colorTag = getConfig().getString("levels.colors.4-6", "<aqua>");
        } else {
            colorTag = getConfig().getString("levels.colors.1-3", "<green>");
        }

        // Convert MiniMessage tags to legacy colors if needed
        if (!miniMessageEnabled) {
            // Without MiniMessage, formatMessage only understands ampersand codes, so the four
            // default tags become '&a', '&b', '&d' and '&6'; any other configured tag is returned
            // as it is.
            return colorTag.replace("<green>", "&a").replace("<aqua>", "&b")
                    .replace("<light_purple>", "&d").replace("<gold>", "&6");
        }

        return colorTag;
    }

    /**
     * Same level bands as getFriendshipLevelColor, but fixed ChatColor values that ignore the
     * levels.colors config.
     */
    public ChatColor getFriendshipLevelColorLegacy(int level) {
        if (level >= 10) {
            return ChatColor.GOLD;
        } else if (level >= 7) {
            return ChatColor.LIGHT_PURPLE;
        } else if (level >= 4) {
            return ChatColor.AQUA;
        } else {
            return ChatColor.GREEN;
        }
    }

    /**
     * Plays the named sound at the player's own location at volume and pitch 1. Null or 'NONE' in
     * any case plays nothing; otherwise Sound.valueOf needs the exact constant name, and an
     * unknown name is ignored without a message.
     */
    private void playSound(Player player, String soundName) {
        if (soundName == null || soundName.equalsIgnoreCase("NONE")) return;

        try {
            Sound sound = Sound.valueOf(soundName);
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            // Invalid sound name, ignore
        }
    }

    /**
     * Dispatches on the registered command name, not on the alias in label. Returning false makes
     * Bukkit send the command's usage text from plugin.yml, which happens for unrecognised friendz
     * arguments, for reload without friendz.admin, and when a friend subcommand handler returns
     * false.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every command needs a Player, since all handlers work from the sender's UUID and send
        // Player messages.
        if (!(sender instanceof Player)) {
            sender.sendMessage(formatMessage(prefix + "<red>This command can only be used by players."));
            return true;
        }

        Player player = (Player) sender;

        if (command.getName().equalsIgnoreCase("friend")) {
            // With the GUI on, '/friend' opens the menu and any arguments are ignored; the text
            // subcommands are reachable only with the GUI off.
            if (enableGui && guiHandler != null) {
                guiHandler.openMainMenu(player);
                return true;
            }
            return handleFriendCommand(player, args);
        }

        if (command.getName().equalsIgnoreCase("msf")) {
            if (args.length == 0) {
                sendMessage(player, prefix + "<red>Usage: /msf <player> <message> OR /msf toggle <player>");
                return true;
            }

            // 'toggle' is tested before the generic form, so '/msf toggle Bob' switches chat mode
            // rather than messaging a player named toggle.
            if (args[0].equalsIgnoreCase("toggle")) {
                if (args.length < 2) {
                    sendMessage(player, prefix + "<red>Usage: /msf toggle <player>");
                    return true;
                }
                return handleChatToggle(player, args[1]);
            }

            if (args.length < 2) {
                sendMessage(player, prefix + "<red>Usage: /msf <player> <message>");
                return true;
            }

            String targetName = args[0];
            // Rejoins the words after the target with single spaces: args ['Bob', 'see', 'you']
            // give 'see you', with trim dropping the trailing space.
            StringBuilder message = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                message.append(args[i]).append(" ");
            }
            return handleMessageFriendCommand(player, targetName, message.toString().trim());
        }

        if (command.getName().equalsIgnoreCase("friendz")) {
            if (args.length == 0) {
                sendMessage(player, "<aqua>===== FriendZ Plugin =====");
                sendMessage(player, "<green>Version: " + getDescription().getVersion());
                sendMessage(player, "<green>GUI Mode: " + (enableGui ? "Enabled" : "Disabled"));
                sendMessage(player, "<green>MiniMessage: " + (miniMessageEnabled ? "Enabled" : "Disabled"));
                if (enableGui) {
                    sendMessage(player, "<green>Commands: /friend (opens GUI), /msf <player> <message>, /msf toggle <player>");
                    sendMessage(player, "<green>Type '/friend' to open the GUI");
                } else {
                    sendMessage(player, "<green>Commands: /friend <add|remove|list> [player], /msf <player> <message>, /msf toggle <player>");
                    sendMessage(player, "<green>Type '/friend help' for detailed command usage");
                }
                return true;
            }

            // Both conditions must hold; without the permission, or with any other first argument,
            // control falls to the final return false.
            if (args[0].equalsIgnoreCase("reload") && player.hasPermission("friendz.admin")) {
                reloadConfig();
                loadConfig();
                // Saving before reloading writes in-memory friend changes to disk first, so
                // loadFriendData does not replace them with an older file.
                saveFriendData();
                loadFriendData();

                // Builds the GUI handler the first time enable-gui is on. An existing handler is
                // kept, even while the GUI is off, and reused when it comes back on, since each
                // new one registers another listener; every use of it also checks enableGui.
                if (enableGui && guiHandler == null) {
                    guiHandler = new FriendZGUI(this);
                }

                sendMessage(player, prefix + "<green>FriendZ configuration reloaded!");
                return true;
            }
        }

        return false;
    }

    /**
     * Text-mode '/friend' subcommands, reached only with the GUI off. The subcommand is
     * lower-cased so 'ADD' and 'add' match; each handler messages the player itself and the result
     * is passed straight back to onCommand.
     */
    private boolean handleFriendCommand(Player player, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendMessage(player, prefix + "<yellow>FriendZ Commands:");
            sendMessage(player, "<green>/friend add <player> <gray>- Send friend request");
            sendMessage(player, "<green>/friend remove <player> <gray>- Remove friend");
            sendMessage(player, "<green>/friend list [page] <gray>- View friend list");
            sendMessage(player, "<green>/friend requests <gray>- View friend requests");
            sendMessage(player, "<green>/friend accept <player> <gray>- Accept friend request");
            sendMessage(player, "<green>/friend deny <player> <gray>- Deny friend request");
            sendMessage(player, "<green>/friend level <player> <1-10> <gray>- Set friendship level");
            return true;
        }

        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "add":
                if (args.length < 2) {
                    sendMessage(player, prefix + "<red>Usage: /friend add <player>");
                    return true;
                }
                return handleSendFriendRequest(player, args[1]);

            case "remove":
                if (args.length < 2) {
                    sendMessage(player, prefix + "<red>Usage: /friend remove <player>");
                    return true;
                }
                return handleRemoveFriend(player, args[1]);

            case "list":
                // A missing or non-numeric page falls back to 1; numbers out of range are clamped
                // inside handleListFriends.
                int page = 1;
                if (args.length > 1) {
                    try {
                        page = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        page = 1;
                    }
                }
                return handleListFriends(player, page);

            case "requests":
                return handleListRequests(player);

            case "accept":
                if (args.length < 2) {
                    sendMessage(player, prefix + "<red>Usage: /friend accept <player>");
                    return true;
                }
                return handleAcceptRequest(player, args[1]);

            case "deny":
                if (args.length < 2) {
                    sendMessage(player, prefix + "<red>Usage: /friend deny <player>");
                    return true;
                }
                return handleDenyRequest(player, args[1]);

            case "level":
                if (args.length < 3) {
                    sendMessage(player, prefix + "<red>Usage: /friend level <player> <1-10>");
                    return true;
                }
                // Only the number parse is guarded here; the 1 to 10 range is checked in
                // handleSetLevel.
                try {
                    int level = Integer.parseInt(args[2]);
                    return handleSetLevel(player, args[1], level);
                } catch (NumberFormatException e) {
                    sendMessage(player, prefix + "<red>Level must be a number between 1 and 10.");
                    return true;
                }

            default:
                sendMessage(player, prefix + "<red>Unknown command. Type '/friend' for help.");
                return true;
        }
    }

    /**
     * Lists the player's own friends, highest level first, one page at a time. Levels are read
     * once into a map so sorting and printing use the same values. With 17 friends and 8 per page,
     * totalPages is ceil(17/8) = 3, and page 3 covers index 16 only, one friend, with no 'see
     * more' hint since it is the last page.
     */
    private boolean handleListFriends(Player player, int page) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        if (currentFriends.isEmpty()) {
            sendMessage(player, prefix + "<yellow>You don't have any friends added yet.");
            return true;
        }

        Map<String, Integer> friendLevels = new HashMap<>();
        for (String friendUUID : currentFriends) {
            int level = friendData.getInt(playerUUID.toString() + ".levels." + friendUUID, 1);
            friendLevels.put(friendUUID, level);
        }

        // Sorting an ordered stream is stable, so friends with equal levels keep their stored
        // order.
        List<String> sortedFriends = currentFriends.stream()
                .sorted(Comparator.comparing(friendLevels::get).reversed())
                .collect(Collectors.toList());

        int totalPages = (int) Math.ceil((double) sortedFriends.size() / friendsPerPage);
        // Clamping runs high first, then low; totalPages is at least 1 here because an empty list
        // returned earlier.
        if (page > totalPages) page = totalPages;
        if (page < 1) page = 1;

        sendMessage(player, "<aqua>===== Friends List (Page " + page + "/" + totalPages + ") =====");

        int startIndex = (page - 1) * friendsPerPage;
        int endIndex = Math.min(startIndex + friendsPerPage, sortedFriends.size());

        for (int i = startIndex; i < endIndex; i++) {
            String friendUUID = sortedFriends.get(i);
            int level = friendLevels.get(friendUUID);
            // Shows the name saved when the friend was added, not the account's current name.
            String name = friendData.getString(playerUUID.toString() + ".names." + friendUUID, "Unknown");
            String levelColor = getFriendshipLevelColor(level);

            // Online status is a live lookup, independent of whether this friend lists the player
            // back.
            boolean isOnline = Bukkit.getPlayer(UUID.fromString(friendUUID)) != null;
            String status = isOnline ? "<green>Online" : "<red>Offline";

            // Builds ten stars: level 7 gives seven filled and three hollow. Math.min caps the
            // filled run at ten, and for a level above ten the hollow loop does not run, so the
            // string never exceeds ten characters.
            String stars = "";
            for (int j = 0; j < Math.min(level, 10); j++) stars += "★";
            for (int j = level; j < 10; j++) stars += "☆";

            sendMessage(player, levelColor + name + " <gray>(" + status + "<gray>) - Level " +
                    levelColor + level + "<gray>/10 " + levelColor + stars);
        }

        if (page < totalPages) {
            sendMessage(player, "<yellow>Type <white>/friend list " + (page + 1) + "<yellow> to see more friends.");
        }

        return true;
    }

    /**
     * Shows requests this player has received; getOrDefault hands back a throwaway empty set when
     * there are none, so nothing is added to the map. HashSet order means senders appear in no
     * fixed order.
     */
    private boolean handleListRequests(Player player) {
        Set<UUID> requests = friendRequests.getOrDefault(player.getUniqueId(), new HashSet<>());

        if (requests.isEmpty()) {
            sendMessage(player, prefix + "<yellow>You have no pending friend requests.");
            return true;
        }

        sendMessage(player, "<aqua>===== Friend Requests (" + requests.size() + ") =====");

        for (UUID senderUUID : requests) {
            OfflinePlayer senderPlayer = Bukkit.getOfflinePlayer(senderUUID);
            // getName can be null for a UUID the server has no name for, hence the 'Unknown'
            // fallback.
            String senderName = senderPlayer.getName() != null ? senderPlayer.getName() : "Unknown";

            boolean isOnline = Bukkit.getPlayer(senderUUID) != null;
            String status = isOnline ? "<green>Online" : "<red>Offline";

            sendMessage(player, "<yellow>" + senderName + " <gray>(" + status + "<gray>) - " +
                    "<green>/friend accept " + senderName + "<gray> | <red>/friend deny " + senderName);
        }

        return true;
    }

    /**
     * Resolves a typed name to a UUID and delegates. Any player known to the server resolves, so a
     * name with no pending request fails later, in handleAcceptFriendRequest.
     */
    private boolean handleAcceptRequest(Player player, String senderName) {
        UUID senderUUID = findPlayerUUID(senderName);
        if (senderUUID == null) {
            sendMessage(player, prefix + "<red>Player not found.");
            return true;
        }

        return handleAcceptFriendRequest(player, senderUUID);
    }

    /**
     * Same name resolution as handleAcceptRequest, delegating to handleDenyFriendRequest.
     */
    private boolean handleDenyRequest(Player player, String senderName) {
        UUID senderUUID = findPlayerUUID(senderName);
        if (senderUUID == null) {
            sendMessage(player, prefix + "<red>Player not found.");
            return true;
        }

        return handleDenyFriendRequest(player, senderUUID);
    }

    /**
     * Sets the player's own level for one friend. The friend is found by the name saved in
     * friendData, case-insensitively, so it works for offline friends but not under a name taken
     * since the friendship began. Only this player's side is written; the friend's level for them
     * is untouched.
     */
    private boolean handleSetLevel(Player player, String friendName, int level) {
        if (level < 1 || level > 10) {
            sendMessage(player, prefix + "<red>Level must be between 1 and 10.");
            return true;
        }

        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        String targetUUID = null;
        for (String friendUUID : currentFriends) {
            String savedName = friendData.getString(playerUUID.toString() + ".names." + friendUUID);
            if (savedName != null && savedName.equalsIgnoreCase(friendName)) {
                targetUUID = friendUUID;
                break;
            }
        }

        if (targetUUID == null) {
            sendMessage(player, prefix + "<red>Friend not found.");
            return true;
        }

        friendData.set(playerUUID.toString() + ".levels." + targetUUID, level);
        saveFriendData();

        String levelColor = getFriendshipLevelColor(level);
        sendMessage(player, prefix + "<green>You've set your friendship level with " +
                levelColor + friendName + "<green> to " + levelColor + level + "<green>.");
        return true;
    }

    /**
     * Tries an online player by name first, then scans every offline player the server knows,
     * comparing names case-insensitively and returning the first match; null when nobody matches.
     */
    private UUID findPlayerUUID(String playerName) {
        Player targetPlayer = Bukkit.getPlayer(playerName);
        if (targetPlayer != null) {
            return targetPlayer.getUniqueId();
        }

        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(playerName)) {
                return offlinePlayer.getUniqueId();
            }
        }

        return null;
    }

    /**
     * Queues a request in the target's entry of friendRequests; nothing is written to friendData
     * until it is accepted. The limit counts only the sender's current friends, and the target is
     * resolved online first, then among offline players, keeping their exact name for messages.
     * Unknown names, oneself, existing friends and repeat requests are each refused with their own
     * message.
     */
    public boolean handleSendFriendRequest(Player player, String targetName) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        if (currentFriends.size() >= maxFriends && !player.hasPermission("friendz.bypasslimit")) {
            sendMessage(player, prefix + "<red>You've reached the maximum number of friends (" + maxFriends + ").");
            return true;
        }

        UUID targetUUID = null;
        String exactName = null;

        Player targetPlayer = Bukkit.getPlayer(targetName);

        if (targetPlayer == null) {
            for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(targetName)) {
                    targetUUID = offlinePlayer.getUniqueId();
                    exactName = offlinePlayer.getName();
                    break;
                }
            }
        } else {
            targetUUID = targetPlayer.getUniqueId();
            exactName = targetPlayer.getName();
        }

        if (targetUUID == null) {
            sendMessage(player, prefix + "<red>Player not found.");
            return true;
        }

        if (targetUUID.equals(playerUUID)) {
            sendMessage(player, prefix + "<red>You cannot send a friend request to yourself.");
            return true;
        }

        // Checked against the sender's list only, so a player who is listed by the target but does
        // not list them can still send a request.
        if (currentFriends.contains(targetUUID.toString())) {
            sendMessage(player, prefix + "<yellow>You are already friends with " + exactName + ".");
            return true;
        }

        // computeIfAbsent stores the target's set now, so the duplicate check and the add below
        // work on the same set held in the map.
        Set<UUID> targetRequests = friendRequests.computeIfAbsent(targetUUID, k -> new HashSet<>());
        if (targetRequests.contains(playerUUID)) {
            sendMessage(player, prefix + "<yellow>You've already sent a friend request to " + exactName + ".");
            return true;
        }

        targetRequests.add(playerUUID);
        sendMessage(player, prefix + "<green>Friend request sent to <aqua>" + exactName + "<green>!");

        // Play sound for sender
        playSound(player, requestSentSound);

        // Offline targets get no notice; they see the request through '/friend requests' or the
        // GUI once online, as long as the server has not restarted.
        if (targetPlayer != null && targetPlayer.isOnline()) {
            sendMessage(targetPlayer, prefix + "<aqua>" + player.getName() + "<green> has sent you a friend request!");

            if (enableGui) {
                sendMessage(targetPlayer, prefix + "<yellow>Type <white>/friend<yellow> to accept or deny requests.");
            } else {
                sendMessage(targetPlayer, prefix + "<yellow>Type <white>/friend accept " + player.getName() +
                        "<yellow> or <white>/friend deny " + player.getName() + "<yellow>.");
            }

            // Play sound for recipient
            playSound(targetPlayer, requestReceivedSound);
        }

        return true;
    }

    /**
     * Turns a pending request into a friendship on both sides. The request is removed first, and
     * the receiver's map entry is deleted once its set is empty so hasPendingRequests stays
     * accurate. Returns false when there is no such request, which through onCommand also makes
     * Bukkit print the usage text.
     */
    public boolean handleAcceptFriendRequest(Player player, UUID senderUUID) {
        UUID playerUUID = player.getUniqueId();

        Set<UUID> playerRequests = friendRequests.get(playerUUID);
        if (playerRequests != null && playerRequests.contains(senderUUID)) {
            playerRequests.remove(senderUUID);

            if (playerRequests.isEmpty()) {
                friendRequests.remove(playerUUID);
            }

            // Two calls because each player's friends, levels and names are stored under their own
            // UUID; each call saves the file on its own.
            addFriendship(playerUUID, senderUUID);
            addFriendship(senderUUID, playerUUID);

            OfflinePlayer senderPlayer = Bukkit.getOfflinePlayer(senderUUID);
            String senderName = senderPlayer.getName() != null ? senderPlayer.getName() : "Unknown";

            sendMessage(player, prefix + "<green>You are now friends with <aqua>" + senderName + "<green>!");

            // Play sound for player
            playSound(player, friendAddedSound);

            Player onlineSender = Bukkit.getPlayer(senderUUID);
            if (onlineSender != null && onlineSender.isOnline()) {
                sendMessage(onlineSender, prefix + "<aqua>" + player.getName() + "<green> accepted your friend request!");
                // Play sound for sender
                playSound(onlineSender, friendAddedSound);
            }

            return true;
        }

        sendMessage(player, prefix + "<red>No friend request found from this player.");
        return false;
    }

    /**
     * Drops a pending request without touching friendData, removing an emptied set the same way as
     * acceptance, and tells the sender if they are online. Returns false when no request from that
     * UUID is pending.
     */
    public boolean handleDenyFriendRequest(Player player, UUID senderUUID) {
        UUID playerUUID = player.getUniqueId();

        Set<UUID> playerRequests = friendRequests.get(playerUUID);
        if (playerRequests != null && playerRequests.contains(senderUUID)) {
            playerRequests.remove(senderUUID);

            if (playerRequests.isEmpty()) {
                friendRequests.remove(playerUUID);
            }

            OfflinePlayer senderPlayer = Bukkit.getOfflinePlayer(senderUUID);
            String senderName = senderPlayer.getName() != null ? senderPlayer.getName() : "Unknown";

            sendMessage(player, prefix + "<yellow>You denied the friend request from <aqua>" + senderName + "<yellow>.");

            Player onlineSender = Bukkit.getPlayer(senderUUID);
            if (onlineSender != null && onlineSender.isOnline()) {
                sendMessage(onlineSender, prefix + "<aqua>" + player.getName() + "<yellow> denied your friend request.");
            }

            return true;
        }

        sendMessage(player, prefix + "<red>No friend request found from this player.");
        return false;
    }

    /**
     * Adds player2 to player1's list with level 1 and a snapshot of player2's current name, or
     * 'Unknown'. For a pair already listed it does nothing, so the existing level and name are
     * kept and no save happens.
     */
    private void addFriendship(UUID player1, UUID player2) {
        List<String> friends = friendData.getStringList(player1.toString() + ".friends");
        if (!friends.contains(player2.toString())) {
            friends.add(player2.toString());
            friendData.set(player1.toString() + ".friends", friends);
            friendData.set(player1.toString() + ".levels." + player2.toString(), 1);

            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player2);
            String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
            friendData.set(player1.toString() + ".names." + player2.toString(), name);

            saveFriendData();
        }
    }

    /**
     * Turns chat forwarding on or off with one command: if the player already has a toggle it is
     * cleared, whatever name was given. Otherwise the target must be online and in the player's
     * friends list, found by live name first and then by the names saved for each friend.
     */
    private boolean handleChatToggle(Player player, String targetName) {
        UUID playerUUID = player.getUniqueId();

        if (chatToggle.containsKey(playerUUID)) {
            chatToggle.remove(playerUUID);
            sendMessage(player, prefix + "<yellow>Chat toggle disabled. You're now back to normal chat.");
            return true;
        }

        Player targetPlayer = Bukkit.getPlayer(targetName);
        UUID targetUUID = null;

        // The saved-name fallback accepts the name recorded for a friend even if that friend now
        // plays under another name, as long as they are online.
        if (targetPlayer == null || !targetPlayer.isOnline()) {
            // Check if it's a friend name
            List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");
            for (String friendUUID : currentFriends) {
                String savedName = friendData.getString(playerUUID.toString() + ".names." + friendUUID);
                if (savedName != null && savedName.equalsIgnoreCase(targetName)) {
                    Player possibleTarget = Bukkit.getPlayer(UUID.fromString(friendUUID));
                    if (possibleTarget != null && possibleTarget.isOnline()) {
                        targetPlayer = possibleTarget;
                        targetUUID = possibleTarget.getUniqueId();
                        break;
                    }
                }
            }
        } else {
            targetUUID = targetPlayer.getUniqueId();
        }

        if (targetUUID == null) {
            sendMessage(player, prefix + "<red>Player not found or not online.");
            return true;
        }

        // Check if they are friends
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");
        // The toggle is stored only once the target is confirmed in this player's list; the
        // target's own list is not consulted.
        if (!currentFriends.contains(targetUUID.toString())) {
            sendMessage(player, prefix + "<red>You can only chat toggle with your friends.");
            return true;
        }

        chatToggle.put(playerUUID, targetUUID);
        int level = getFriendshipLevel(playerUUID, targetUUID);
        String levelColor = getFriendshipLevelColor(level);

        sendMessage(player, prefix + "<green>Chat toggle enabled with " + levelColor + targetPlayer.getName() + "<green>!");
        sendMessage(player, prefix + "<yellow>All your messages will now be sent to them. Type <white>!exit<yellow> to disable.");

        return true;
    }

    /**
     * Delivers one chat-toggle message, colouring names by the sender's level for the target, and
     * records the sender in the target's reply list so the target can answer with '/msf r'.
     */
    private void sendDirectMessage(Player sender, Player target, String message) {
        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        int level = getFriendshipLevel(senderUUID, targetUUID);
        String levelColor = getFriendshipLevelColor(level);

        String text = escapeChatText(message);

        // Send to sender
        sendMessage(sender, "<gray>[<aqua>You<gray> → " + levelColor + target.getName() + "<gray>] <white>" + text);

        // Send to target
        sendMessage(target, "<gray>[" + levelColor + sender.getName() + "<gray> → <aqua>You<gray>] <white>" + text);

        // Play sound
        playSound(target, messageReceivedSound);

        // Add to reply list
        List<UUID> targetReplies = msgReplies.computeIfAbsent(targetUUID, k -> new ArrayList<>());
        targetReplies.add(senderUUID);
    }

    /**
     * Adds a friend on the player's side only, skipping the request step; the target's list is not
     * changed. It runs the same limit, lookup, self and duplicate checks as
     * handleSendFriendRequest before writing.
     */
    public boolean handleAddFriend(Player player, String targetName) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        if (currentFriends.size() >= maxFriends && !player.hasPermission("friendz.bypasslimit")) {
            sendMessage(player, prefix + "<red>You've reached the maximum number of friends (" + maxFriends + ").");
            return true;
        }

        UUID targetUUID = null;
        String exactName = null;

        Player targetPlayer = Bukkit.getPlayer(targetName);

        if (targetPlayer == null) {
            for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(targetName)) {
                    targetUUID = offlinePlayer.getUniqueId();
                    exactName = offlinePlayer.getName();
                    break;
                }
            }
        } else {
            targetUUID = targetPlayer.getUniqueId();
            exactName = targetPlayer.getName();
        }

        if (targetUUID == null) {
            sendMessage(player, prefix + "<red>Player not found.");
            return true;
        }

        if (targetUUID.equals(playerUUID)) {
            sendMessage(player, prefix + "<red>You cannot add yourself as a friend.");
            return true;
        }

        if (currentFriends.contains(targetUUID.toString())) {
            sendMessage(player, prefix + "<yellow>You are already friends with " + exactName + ".");
            return true;
        }

        // Adds the friend directly, without a request
        currentFriends.add(targetUUID.toString());
        friendData.set(playerUUID.toString() + ".friends", currentFriends);
        friendData.set(playerUUID.toString() + ".levels." + targetUUID.toString(), 1);

        // A name already saved for this UUID is kept rather than overwritten with the current one.
        if (friendData.getString(playerUUID.toString() + ".names." + targetUUID.toString()) == null) {
            friendData.set(playerUUID.toString() + ".names." + targetUUID.toString(), exactName);
        }

        saveFriendData();

        sendMessage(player, prefix + "<green>You are now friends with <aqua>" + exactName + "<green>!");

        // Play sound for player
        playSound(player, friendAddedSound);

        if (targetPlayer != null && targetPlayer.isOnline()) {
            sendMessage(targetPlayer, prefix + "<aqua>" + player.getName() + "<green> has added you as a friend!");
            // Play sound for target
            playSound(targetPlayer, friendAddedSound);
        }

        return true;
    }

    /**
     * Removes a friend from the player's own list and clears that level; the friend's list and the
     * saved name stay as they are. The typed name is matched against saved names first, which
     * finds friends the server no longer resolves by name, then falls back to a live or offline
     * lookup.
     */
    public boolean handleRemoveFriend(Player player, String targetName) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        UUID targetUUID = null;
        String exactName = null;

        for (String friendUUID : currentFriends) {
            String savedName = friendData.getString(playerUUID.toString() + ".names." + friendUUID);
            if (savedName != null && savedName.equalsIgnoreCase(targetName)) {
                targetUUID = UUID.fromString(friendUUID);
                exactName = savedName;
                break;
            }
        }

        if (targetUUID == null) {
            Player targetPlayer = Bukkit.getPlayer(targetName);
            if (targetPlayer == null) {
                for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                    if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(targetName)) {
                        targetUUID = offlinePlayer.getUniqueId();
                        exactName = offlinePlayer.getName();
                        break;
                    }
                }
            } else {
                targetUUID = targetPlayer.getUniqueId();
                exactName = targetPlayer.getName();
            }
        }

        if (targetUUID == null) {
            sendMessage(player, prefix + "<red>Friend not found.");
            return true;
        }

        // Needed because the fallback lookup can resolve any known player, not only one on this
        // list.
        if (!currentFriends.contains(targetUUID.toString())) {
            sendMessage(player, prefix + "<red>You are not friends with " + targetName + ".");
            return true;
        }

        currentFriends.remove(targetUUID.toString());
        friendData.set(playerUUID.toString() + ".friends", currentFriends);
        friendData.set(playerUUID.toString() + ".levels." + targetUUID.toString(), null);
        saveFriendData();

        sendMessage(player, prefix + "<yellow>You are no longer friends with <aqua>" + exactName + "<yellow>.");

        // Play sound for player
        playSound(player, friendRemovedSound);

        // Looks up by UUID, not by the typed name, so the notice reaches the right player even
        // when the saved name differs.
        Player targetPlayer = Bukkit.getPlayer(targetUUID);
        if (targetPlayer != null && targetPlayer.isOnline()) {
            sendMessage(targetPlayer, prefix + "<aqua>" + player.getName() + "<yellow> has removed you from their friends list.");
        }

        return true;
    }

    /**
     * GUI removal with the friend's UUID string already known. List.remove does nothing when the
     * UUID is absent, and the message, sound and notice still follow.
     */
    public void handleRemoveFriendGUI(Player player, String targetUUID, String friendName) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        currentFriends.remove(targetUUID);
        friendData.set(playerUUID.toString() + ".friends", currentFriends);
        friendData.set(playerUUID.toString() + ".levels." + targetUUID, null);
        saveFriendData();

        sendMessage(player, prefix + "<yellow>You are no longer friends with <aqua>" + friendName + "<yellow>.");

        // Play sound for player
        playSound(player, friendRemovedSound);

        Player targetPlayer = Bukkit.getPlayer(UUID.fromString(targetUUID));
        if (targetPlayer != null && targetPlayer.isOnline()) {
            sendMessage(targetPlayer, prefix + "<aqua>" + player.getName() + "<yellow> has removed you from their friends list.");
        }
    }

    /**
     * Stores the level as given, with no range check here, then confirms using the saved name or
     * 'Unknown'.
     */
    public void handleRankFriendGUI(Player player, String targetUUID, int level) {
        UUID playerUUID = player.getUniqueId();

        friendData.set(playerUUID.toString() + ".levels." + targetUUID, level);
        saveFriendData();

        String friendName = friendData.getString(playerUUID.toString() + ".names." + targetUUID, "Unknown");
        String levelColor = getFriendshipLevelColor(level);

        sendMessage(player, prefix + "<green>You've set your friendship level with " +
                levelColor + friendName + "<green> to " + levelColor + level + "<green>.");
    }

    /**
     * Sends one message to a friend picked in the GUI, where targetUUID comes from the 'MESSAGE:'
     * input type. Friendship is checked before the online lookup, and on success the target's
     * reply list gets this sender appended.
     */
    public void handleMessageFriendGUI(Player player, String targetUUID, String message) {
        UUID playerUUID = player.getUniqueId();

        // Check if they are friends
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");
        if (!currentFriends.contains(targetUUID)) {
            sendMessage(player, prefix + "<red>You are not friends with this player.");
            return;
        }

        Player targetPlayer = Bukkit.getPlayer(UUID.fromString(targetUUID));
        if (targetPlayer != null && targetPlayer.isOnline()) {
            int level = getFriendshipLevel(playerUUID, UUID.fromString(targetUUID));
            String levelColor = getFriendshipLevelColor(level);

            String text = escapeChatText(message);
            sendMessage(player, "<gray>[<aqua>You<gray> → " + levelColor + targetPlayer.getName() + "<gray>] <white>" + text);
            sendMessage(targetPlayer, "<gray>[" + levelColor + player.getName() + "<gray> → <aqua>You<gray>] <white>" + text);

            // Play sound
            playSound(targetPlayer, messageReceivedSound);

            // Add to reply list
            List<UUID> playerReplies = msgReplies.computeIfAbsent(UUID.fromString(targetUUID), k -> new ArrayList<>());
            playerReplies.add(playerUUID);
        } else {
            sendMessage(player, prefix + "<red>This friend is not online.");
        }
    }

    /**
     * Handles '/msf <name> <message>' and '/msf r <message>'. The name 'r', in any case, means
     * reply to the last player who messaged this one; otherwise the target is found online by
     * name, then through the saved names of friends. Either way the target must be in the sender's
     * friends list before anything is sent.
     */
    private boolean handleMessageFriendCommand(Player player, String targetName, String message) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = friendData.getStringList(playerUUID.toString() + ".friends");

        Player targetPlayer = null;

        if (targetName.equalsIgnoreCase("r")) {
            List<UUID> replyTargets = msgReplies.get(playerUUID);
            if (replyTargets == null || replyTargets.isEmpty()) {
                sendMessage(player, prefix + "<red>You have no one to reply to.");
                return true;
            }

            // The last entry is the most recent sender, since every direct message appends to the
            // recipient's list.
            UUID lastMessageUUID = replyTargets.get(replyTargets.size() - 1);
            targetPlayer = Bukkit.getPlayer(lastMessageUUID);

            if (targetPlayer == null || !targetPlayer.isOnline()) {
                sendMessage(player, prefix + "<red>The player you last messaged is no longer online.");
                return true;
            }
        } else {
            targetPlayer = Bukkit.getPlayer(targetName);

            if (targetPlayer == null) {
                for (String friendUUID : currentFriends) {
                    String savedName = friendData.getString(playerUUID.toString() + ".names." + friendUUID);
                    if (savedName != null && savedName.equalsIgnoreCase(targetName)) {
                        Player possibleTarget = Bukkit.getPlayer(UUID.fromString(friendUUID));
                        if (possibleTarget != null && possibleTarget.isOnline()) {
                            targetPlayer = possibleTarget;
                            break;
                        }
                    }
                }
            }
        }

        if (targetPlayer == null) {
            sendMessage(player, prefix + "<red>Player not found or not online.");
            return true;
        }

        UUID targetUUID = targetPlayer.getUniqueId();

        if (!currentFriends.contains(targetUUID.toString())) {
            sendMessage(player, prefix + "<red>You can only message your friends. Add them first with '/friend add " + targetPlayer.getName() + "'");
            return true;
        }

        int level = getFriendshipLevel(playerUUID, targetUUID);
        String levelColor = getFriendshipLevelColor(level);

        String text = escapeChatText(message);
        sendMessage(player, "<gray>[<aqua>You<gray> → " + levelColor + targetPlayer.getName() + "<gray>] <white>" + text);
        sendMessage(targetPlayer, "<gray>[" + levelColor + player.getName() + "<gray> → <aqua>You<gray>] <white>" + text);

        // Play sound
        playSound(targetPlayer, messageReceivedSound);

        // Appending the sender under the target's UUID is what lets the target reply with '/msf
        // r'.
        List<UUID> playerReplies = msgReplies.computeIfAbsent(targetUUID, k -> new ArrayList<>());
        playerReplies.add(playerUUID);

        return true;
    }

    /**
     * Returns the live configuration object, so changes made through it are what
     * saveFriendDataPublic writes.
     */
    public FileConfiguration getFriendData() {
        return friendData;
    }

    public String getPrefix() {
        return formatMessage(prefix);
    }

    /**
     * Lets the GUI persist changes it made through getFriendData.
     */
    public void saveFriendDataPublic() {
        saveFriendData();
    }

    public boolean isGuiEnabled() {
        return enableGui;
    }

    // Method to get pending friend requests for GUI
    public Set<UUID> getPendingRequests(UUID playerUUID) {
        // Returns the stored set itself when present, so later requests show up in it; when
        // absent, a new empty set that is not kept in the map.
        return friendRequests.getOrDefault(playerUUID, new HashSet<>());
    }

    // Method to check if player has pending requests
    public boolean hasPendingRequests(UUID playerUUID) {
        // Treats a missing entry and an empty set alike as having no requests.
        Set<UUID> requests = friendRequests.get(playerUUID);
        return requests != null && !requests.isEmpty();
    }
}
