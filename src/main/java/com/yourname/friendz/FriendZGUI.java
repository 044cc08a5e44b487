/*
 * Builds the plugin's chest menus and turns clicks in them into friend actions through the FriendZ
 * plugin object. Each open method fills a fresh inventory from the plugin's friend data or
 * pending-request set and opens it for the player. onInventoryClick routes clicks back by matching
 * the view title to a handler. A handler then opens another menu, calls a plugin action and
 * redraws, or closes the menu and records in pendingInput what the player's next chat line should
 * mean. Per-player state lives in three UUID-keyed maps, pendingInput, guiType and currentPage,
 * which removePendingInput clears together.
 */
package com.yourname.friendz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One instance serves every player, telling players apart by UUID in the maps below.
 */
public class FriendZGUI implements Listener {
    
    private final FriendZ plugin;
    /**
     * Holds what the player's next chat line means: "ADD_FRIEND", "MESSAGE:" followed by a friend
     * UUID, or, while the level menu is open, the bare UUID of the friend being rated. A new entry
     * overwrites the old one.
     */
    private final Map<UUID, String> pendingInput = new ConcurrentHashMap<>(); // also read by the async chat event
    /**
     * Marks players whose level menu is open with "LEVEL_SELECTION"; it is set and cleared
     * together with that menu's pendingInput entry.
     */
    private final Map<UUID, String> guiType = new HashMap<>();
    /**
     * Stores the last page openFriendList actually showed, after clamping, so paging, level
     * changes and removals return to the same page; handlers default to page 1 when it is absent.
     */
    private final Map<UUID, Integer> currentPage = new HashMap<>();
    
    public FriendZGUI(FriendZ plugin) {
        this.plugin = plugin;
        // Registers for click and close events on construction, so each new instance adds another
        // listener and every click would be handled once per instance.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    public void openMainMenu(Player player) {
        // 27 slots make three rows of nine; the title must keep containing "FriendZ Menu" because
        // onInventoryClick routes on it.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.AQUA + "FriendZ Menu");
        
        // Add Friend button
        ItemStack addFriend = new ItemStack(Material.EMERALD);
        ItemMeta addMeta = addFriend.getItemMeta();
        addMeta.setDisplayName(ChatColor.GREEN + "Send Friend Request");
        addMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Send a friend request to a player",
            ChatColor.YELLOW + "Type the player's name in chat"
        ));
        addFriend.setItemMeta(addMeta);
        // Slots 10, 12, 14, 16 and 22 used here must stay in step with the cases in
        // handleMainMenuClick, which acts on raw slot numbers alone.
        gui.setItem(10, addFriend);
        
        // Friend List button
        ItemStack friendList = new ItemStack(Material.BOOK);
        ItemMeta listMeta = friendList.getItemMeta();
        listMeta.setDisplayName(ChatColor.BLUE + "Friend List");
        listMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "View and manage your friends",
            ChatColor.YELLOW + "Click to open your friend list"
        ));
        friendList.setItemMeta(listMeta);
        gui.setItem(12, friendList);
        
        // Friend Requests button
        ItemStack friendRequests = new ItemStack(Material.PAPER);
        ItemMeta requestMeta = friendRequests.getItemMeta();
        
        // With requests waiting, the button shows the count and becomes a writable book; otherwise
        // it stays grey paper. Either way a click calls openFriendRequests, which only sends a
        // message when the set is empty.
        if (plugin.hasPendingRequests(player.getUniqueId())) {
            int requestCount = plugin.getPendingRequests(player.getUniqueId()).size();
            requestMeta.setDisplayName(ChatColor.YELLOW + "Friend Requests (" + requestCount + ")");
            requestMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "You have " + ChatColor.GREEN + requestCount + ChatColor.GRAY + " pending request(s)",
                ChatColor.YELLOW + "Click to view and manage requests"
            ));
            friendRequests.setType(Material.WRITABLE_BOOK);
        } else {
            requestMeta.setDisplayName(ChatColor.GRAY + "Friend Requests");
            requestMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "No pending friend requests",
                ChatColor.YELLOW + "Click to view request history"
            ));
        }
        
        friendRequests.setItemMeta(requestMeta);
        gui.setItem(14, friendRequests);
        
        // Message Friend button
        ItemStack messageFriend = new ItemStack(Material.FEATHER);
        ItemMeta msgMeta = messageFriend.getItemMeta();
        msgMeta.setDisplayName(ChatColor.YELLOW + "Message Friend");
        msgMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Send a message to a friend",
            ChatColor.YELLOW + "Click to select a friend to message"
        ));
        messageFriend.setItemMeta(msgMeta);
        gui.setItem(16, messageFriend);
        
        // Close button
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        closeMeta.setDisplayName(ChatColor.RED + "Close");
        close.setItemMeta(closeMeta);
        gui.setItem(22, close);
        
        player.openInventory(gui);
    }
    
    public void openFriendList(Player player, int page) {
        UUID playerUUID = player.getUniqueId();
        // Friends are stored as UUID strings under "<player uuid>.friends", with levels and
        // display names beside them under ".levels.<friend>" and ".names.<friend>".
        List<String> currentFriends = plugin.getFriendData().getStringList(playerUUID.toString() + ".friends");
        
        // An empty list only sends a chat message and opens nothing.
        if (currentFriends.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + ChatColor.YELLOW + "You don't have any friends added yet.");
            return;
        }
        
        // Get all friends with their levels, sort by friendship level (highest to lowest)
        Map<String, Integer> friendLevels = new HashMap<>();
        for (String friendUUID : currentFriends) {
            // A friend with no stored level counts as level 1, both for sorting and for display.
            int level = plugin.getFriendData().getInt(playerUUID.toString() + ".levels." + friendUUID, 1);
            friendLevels.put(friendUUID, level);
        }
        
        // Sort by level (highest to lowest)
        List<String> sortedFriends = currentFriends.stream()
            .sorted(Comparator.comparing(friendLevels::get).reversed())
            .collect(Collectors.toList());
        
        // One page holds 21 heads in the top three rows of the 54-slot menu; handleFriendListClick
        // treats exactly slots 0 to 20 as heads.
        int friendsPerPage = 21; // slots 0-20
        // Rounds up, so 45 friends give 45 / 21 = 2.14, hence 3 pages; the list is non-empty here,
        // so there is always at least one page.
        int totalPages = (int) Math.ceil((double) sortedFriends.size() / friendsPerPage);
        
        // The upper bound is applied first and the lower bound second, so the page always ends up
        // between 1 and totalPages. Because of this, a click on empty slot 53 of the last page
        // just redraws that page.
        if (page > totalPages) page = totalPages;
        if (page < 1) page = 1;
        
        // Saved after clamping, so later handlers get the page that is actually shown.
        currentPage.put(playerUUID, page);
        
        // The title must keep containing "Friends (Page" for click routing.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.AQUA + "Friends (Page " + page + "/" + totalPages + ")");
        
        // For page 3 of 45 friends, startIndex = 42 and endIndex = min(63, 45) = 45, so three
        // heads fill slots 0 to 2.
        int startIndex = (page - 1) * friendsPerPage;
        int endIndex = Math.min(startIndex + friendsPerPage, sortedFriends.size());
        
        for (int i = startIndex, slot = 0; i < endIndex && slot < friendsPerPage; i++, slot++) {
            String friendUUID = sortedFriends.get(i);
            int level = friendLevels.get(friendUUID);
            // Missing names show as "Unknown". The click handler finds the friend by comparing
            // this display name, stripped of colour, with the saved names, so the name must be the
            // whole display text.
            String name = plugin.getFriendData().getString(playerUUID.toString() + ".names." + friendUUID, "Unknown");
            // Online here means the server currently has a Player object for that UUID.
            boolean isOnline = Bukkit.getPlayer(UUID.fromString(friendUUID)) != null;
            
            // Create player head for each friend
            ItemStack friendItem = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) friendItem.getItemMeta();
            
            // Any exception while setting the owner turns the item into lime or red concrete, for
            // online or offline, and a null skullMeta selects the plain-meta branch below.
            try {
                // Try to create player head, fall back to regular item if it fails
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(UUID.fromString(friendUUID));
                skullMeta.setOwningPlayer(offlinePlayer);
            } catch (Exception e) {
                // If player head creation fails, use concrete material instead
                friendItem.setType(isOnline ? Material.LIME_CONCRETE : Material.RED_CONCRETE);
                skullMeta = null; // Use regular ItemMeta instead
            }
            
            if (skullMeta != null) {
                // Both branches build the same name and lore; only the meta type differs.
                ChatColor levelColor = plugin.getFriendshipLevelColorLegacy(level);
                skullMeta.setDisplayName(levelColor + name);
                
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Status: " + (isOnline ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline"));
                lore.add(ChatColor.GRAY + "Friendship Level: " + levelColor + level + "/10");
                
                // Create star rating display
                StringBuilder stars = new StringBuilder();
                // Filled stars are capped at ten, and the empty-star loop starts at the level.
                // Level 4 gives four filled and six empty stars, while level 12 gives ten filled
                // and none empty.
                for (int j = 0; j < Math.min(level, 10); j++) stars.append("★");
                for (int j = level; j < 10; j++) stars.append("☆");
                lore.add(ChatColor.GRAY + "Rating: " + levelColor + stars.toString());
                lore.add("");
                // These lines describe the click types handleFriendListClick acts on, which are
                // exactly LEFT, RIGHT, MIDDLE and SHIFT_RIGHT.
                lore.add(ChatColor.YELLOW + "Left Click: Message");
                lore.add(ChatColor.YELLOW + "Right Click: Change Level");
                lore.add(ChatColor.YELLOW + "Middle Click: Chat Toggle");
                lore.add(ChatColor.YELLOW + "Shift+Right Click: Remove Friend");
                
                skullMeta.setLore(lore);
                friendItem.setItemMeta(skullMeta);
            } else {
                // Fallback for concrete blocks
                ItemMeta meta = friendItem.getItemMeta();
                ChatColor levelColor = plugin.getFriendshipLevelColorLegacy(level);
                meta.setDisplayName(levelColor + name);
                
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Status: " + (isOnline ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline"));
                lore.add(ChatColor.GRAY + "Friendship Level: " + levelColor + level + "/10");
                
                // Create star rating display
                StringBuilder stars = new StringBuilder();
                for (int j = 0; j < Math.min(level, 10); j++) stars.append("★");
                for (int j = level; j < 10; j++) stars.append("☆");
                lore.add(ChatColor.GRAY + "Rating: " + levelColor + stars.toString());
                lore.add("");
                lore.add(ChatColor.YELLOW + "Left Click: Message");
                lore.add(ChatColor.YELLOW + "Right Click: Change Level");
                lore.add(ChatColor.YELLOW + "Middle Click: Chat Toggle");
                lore.add(ChatColor.YELLOW + "Shift+Right Click: Remove Friend");
                
                meta.setLore(lore);
                friendItem.setItemMeta(meta);
            }
            
            gui.setItem(slot, friendItem);
        }
        
        // Navigation buttons
        if (page > 1) {
            // An arrow appears only when another page exists in that direction, in slots 45 and
            // 53, matching the navigation checks in handleFriendListClick.
            ItemStack prevPage = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevPage.getItemMeta();
            prevMeta.setDisplayName(ChatColor.GREEN + "Previous Page");
            prevPage.setItemMeta(prevMeta);
            gui.setItem(45, prevPage);
        }
        
        if (page < totalPages) {
            ItemStack nextPage = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextPage.getItemMeta();
            nextMeta.setDisplayName(ChatColor.GREEN + "Next Page");
            nextPage.setItemMeta(nextMeta);
            gui.setItem(53, nextPage);
        }
        
        // Back button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Main Menu");
        back.setItemMeta(backMeta);
        // Slot 49, the centre of the bottom row, is the back slot in every 54-slot menu in this
        // class.
        gui.setItem(49, back);
        
        player.openInventory(gui);
    }
    
    public void openFriendRequests(Player player) {
        // An empty set of pending senders only sends a message and opens nothing.
        Set<UUID> requests = plugin.getPendingRequests(player.getUniqueId());
        
        if (requests.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + ChatColor.YELLOW + "You have no pending friend requests.");
            return;
        }
        
        // The title shows the full count even when only 45 heads fit, and it must contain "Friend
        // Requests" to be routed.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.YELLOW + "Friend Requests (" + requests.size() + ")");
        
        int slot = 0;
        for (UUID senderUUID : requests) {
            // Heads fill slots 0 to 44; senders past the 45th in the set's iteration order are
            // left out of this view.
            if (slot >= 45) break; // Don't go into the bottom control area
            
            OfflinePlayer senderPlayer = Bukkit.getOfflinePlayer(senderUUID);
            // The name comes from the server's record of the player and falls back to "Unknown".
            // handleFriendRequestClick skips null names, so an "Unknown" head matches no sender.
            String senderName = senderPlayer.getName() != null ? senderPlayer.getName() : "Unknown";
            boolean isOnline = Bukkit.getPlayer(senderUUID) != null;
            
            // Create player head for each sender
            ItemStack requestItem = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) requestItem.getItemMeta();
            
            try {
                skullMeta.setOwningPlayer(senderPlayer);
            } catch (Exception e) {
                // If player head creation fails, use concrete material instead
                requestItem.setType(isOnline ? Material.LIME_CONCRETE : Material.RED_CONCRETE);
                skullMeta = null;
            }
            
            if (skullMeta != null) {
                // This plain yellow name is what the click handler compares with sender names
                // after stripping colour.
                skullMeta.setDisplayName(ChatColor.YELLOW + senderName);
                skullMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Status: " + (isOnline ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline"),
                    ChatColor.GRAY + "Sent you a friend request",
                    "",
                    ChatColor.GREEN + "Left Click: Accept",
                    ChatColor.RED + "Right Click: Deny"
                ));
                
                requestItem.setItemMeta(skullMeta);
            } else {
                // Fallback for concrete blocks
                ItemMeta meta = requestItem.getItemMeta();
                meta.setDisplayName(ChatColor.YELLOW + senderName);
                meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Status: " + (isOnline ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline"),
                    ChatColor.GRAY + "Sent you a friend request",
                    "",
                    ChatColor.GREEN + "Left Click: Accept",
                    ChatColor.RED + "Right Click: Deny"
                ));
                
                requestItem.setItemMeta(meta);
            }
            
            gui.setItem(slot, requestItem);
            slot++;
        }
        
        // Back button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Main Menu");
        back.setItemMeta(backMeta);
        gui.setItem(49, back);
        
        player.openInventory(gui);
    }
    
    public void openMessageFriendSelection(Player player) {
        UUID playerUUID = player.getUniqueId();
        List<String> currentFriends = plugin.getFriendData().getStringList(playerUUID.toString() + ".friends");
        
        if (currentFriends.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + ChatColor.YELLOW + "You don't have any friends to message.");
            return;
        }
        
        // Only show online friends
        List<String> onlineFriends = new ArrayList<>();
        // Only friends with a live Player object are kept; if none are online, the player gets a
        // message and no menu opens.
        for (String friendUUID : currentFriends) {
            Player friendPlayer = Bukkit.getPlayer(UUID.fromString(friendUUID));
            if (friendPlayer != null && friendPlayer.isOnline()) {
                onlineFriends.add(friendUUID);
            }
        }
        
        if (onlineFriends.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + ChatColor.YELLOW + "None of your friends are currently online.");
            return;
        }
        
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.YELLOW + "Select Friend to Message");
        
        int slot = 0;
        for (String friendUUID : onlineFriends) {
            if (slot >= 45) break; // Don't go into the bottom control area
            
            String name = plugin.getFriendData().getString(playerUUID.toString() + ".names." + friendUUID, "Unknown");
            int level = plugin.getFriendData().getInt(playerUUID.toString() + ".levels." + friendUUID, 1);
            
            // Create player head for online friend
            ItemStack friendItem = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) friendItem.getItemMeta();
            
            try {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(UUID.fromString(friendUUID));
                skullMeta.setOwningPlayer(offlinePlayer);
            } catch (Exception e) {
                // If player head creation fails, use concrete material instead
                friendItem.setType(Material.LIME_CONCRETE);
                skullMeta = null;
            }
            
            if (skullMeta != null) {
                ChatColor levelColor = plugin.getFriendshipLevelColorLegacy(level);
                // handleMessageSelectionClick strips the " (Online)" suffix again before its name
                // lookup, so the text must match in both places.
                skullMeta.setDisplayName(levelColor + name + ChatColor.GREEN + " (Online)");
                
                skullMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Friendship Level: " + levelColor + level + "/10",
                    "",
                    ChatColor.YELLOW + "Click to send a message"
                ));
                
                friendItem.setItemMeta(skullMeta);
            } else {
                // Fallback for concrete blocks
                ItemMeta meta = friendItem.getItemMeta();
                ChatColor levelColor = plugin.getFriendshipLevelColorLegacy(level);
                meta.setDisplayName(levelColor + name + ChatColor.GREEN + " (Online)");
                
                meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Friendship Level: " + levelColor + level + "/10",
                    "",
                    ChatColor.YELLOW + "Click to send a message"
                ));
                
                friendItem.setItemMeta(meta);
            }
            
            gui.setItem(slot, friendItem);
            slot++;
        }
        
        // Back button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Main Menu");
        back.setItemMeta(backMeta);
        gui.setItem(49, back);
        
        player.openInventory(gui);
    }
    
    // Method for level selection GUI (right clicking friend head)
    public void openLevelSelection(Player player, String friendUUID, String friendName) {
        // Routing only needs the "Set Friendship Level:" part of the title; the friend name
        // appended after it is for display.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.GOLD + "Set Friendship Level: " + friendName);
        
        // Add level options 1-10
        for (int level = 1; level <= 10; level++) {
            // The stack size equals the level, so the item count also shows the level.
            ItemStack levelItem = new ItemStack(Material.NETHER_STAR, level);
            ItemMeta meta = levelItem.getItemMeta();
            
            ChatColor levelColor = plugin.getFriendshipLevelColorLegacy(level);
            meta.setDisplayName(levelColor + "Level " + level);
            
            // Create star rating display
            StringBuilder stars = new StringBuilder();
            for (int j = 0; j < level; j++) stars.append("★");
            for (int j = level; j < 10; j++) stars.append("☆");
            
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Rating: " + levelColor + stars.toString(),
                "",
                ChatColor.YELLOW + "Click to set friendship level to " + level
            ));
            
            levelItem.setItemMeta(meta);
            // Level n goes to slot n + 7, so level 1 sits in slot 8 and level 10 in slot 17;
            // handleLevelSelectionClick reverses this with slot - 7.
            gui.setItem(level + 7, levelItem); // Slots 8-17
        }
        
        // Store the friend UUID and mark as level selection
        pendingInput.put(player.getUniqueId(), friendUUID);
        guiType.put(player.getUniqueId(), "LEVEL_SELECTION");
        
        // Back button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back");
        back.setItemMeta(backMeta);
        gui.setItem(22, back);
        
        player.openInventory(gui);
    }
    
    /**
     * Every menu is told apart only by its title, so a title changed in one of the open methods
     * must still contain the text tested here. Each branch cancels the click so items cannot be
     * taken out of these menus. The raw slot counts the menu's slots first, so a click in the
     * player's own inventory below the menu matches none of them.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by any HumanEntity that is not a Player are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        
        // Branches are tried in order and the first title match wins. The level menu, whose title
        // ends in a friend's name, is therefore tested before the broader "Friend Requests" check.
        if (title.contains("FriendZ Menu")) {
            event.setCancelled(true);
            handleMainMenuClick(player, event.getRawSlot());
        } else if (title.contains("Friends (Page")) {
            event.setCancelled(true);
            handleFriendListClick(player, event.getRawSlot(), event.getClick());
        } else if (title.contains("Select Friend to Message")) {
            event.setCancelled(true);
            handleMessageSelectionClick(player, event.getRawSlot());
        } else if (title.contains("Set Friendship Level:")) {
            event.setCancelled(true);
            handleLevelSelectionClick(player, event.getRawSlot());
        } else if (title.contains("Friend Requests")) {
            event.setCancelled(true);
            handleFriendRequestClick(player, event.getRawSlot(), event.getClick());
        }
    }
    
    private void handleMainMenuClick(Player player, int slot) {
        // Slots with no case, including empty ones and slots in the player's own inventory, do
        // nothing.
        switch (slot) {
            case 10: // Add Friend
                // Closing the menu and storing the ADD_FRIEND marker hands the player's next chat
                // line to the chat handler as a player name.
                player.closeInventory();
                player.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "Type the name of the player you want to send a friend request to:");
                pendingInput.put(player.getUniqueId(), "ADD_FRIEND");
                break;
            case 12: // Friend List
                openFriendList(player, 1);
                break;
            case 14: // Friend Requests
                openFriendRequests(player);
                break;
            case 16: // Message Friend
                openMessageFriendSelection(player);
                break;
            case 22: // Close
                player.closeInventory();
                break;
        }
    }
    
    private void handleFriendListClick(Player player, int slot, ClickType clickType) {
        // Navigation buttons
        if (slot == 45) { // Previous page
            // The page > 1 guard means a click on empty slot 45 of page 1 does nothing.
            int page = currentPage.getOrDefault(player.getUniqueId(), 1);
            if (page > 1) {
                openFriendList(player, page - 1);
            }
            return;
        }
        if (slot == 53) { // Next page
            int page = currentPage.getOrDefault(player.getUniqueId(), 1);
            // There is no upper check here; openFriendList clamps a page past the end back to the
            // last page.
            openFriendList(player, page + 1);
            return;
        }
        if (slot == 49) { // Back to main menu
            openMainMenu(player);
            return;
        }
        
        // Handle friend head clicks (slots 0-20)
        if (slot >= 0 && slot < 21) {
            // The page offset is not needed because the friend is found by name rather than by
            // index; the item is read from the menu, not the player's inventory.
            ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
            
            if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                // Get the friend's name by removing color codes
                String friendName = ChatColor.stripColor(item.getItemMeta().getDisplayName());
                
                // Find the friend's UUID by name in the current friends list
                UUID playerUUID = player.getUniqueId();
                List<String> currentFriends = plugin.getFriendData().getStringList(playerUUID.toString() + ".friends");
                
                String targetUUID = null;
                // Linear scan in which the first friend whose saved name equals the display name
                // wins. A head shown as "Unknown" has no saved name, so nothing matches and the
                // click is ignored.
                for (String friendUUID : currentFriends) {
                    String savedName = plugin.getFriendData().getString(playerUUID.toString() + ".names." + friendUUID);
                    if (savedName != null && savedName.equals(friendName)) {
                        targetUUID = friendUUID;
                        break;
                    }
                }
                
                if (targetUUID != null) {
                    // ClickType comparisons are exact, so shift-left, double clicks and number
                    // keys fall through with no action.
                    if (clickType == ClickType.LEFT) {
                        // Left click - Message friend
                        Player targetPlayer = Bukkit.getPlayer(UUID.fromString(targetUUID));
                        if (targetPlayer != null && targetPlayer.isOnline()) {
                            player.closeInventory();
                            player.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "Type your message to " + friendName + ":");
                            // Stores the target in the "MESSAGE:" form, for the chat handler to
                            // read once the menu is closed.
                            pendingInput.put(player.getUniqueId(), "MESSAGE:" + targetUUID);
                        } else {
                            player.sendMessage(plugin.getPrefix() + ChatColor.RED + friendName + " is not online.");
                        }
                    } 
                    else if (clickType == ClickType.RIGHT) {
                        // Right click - Change friendship level
                        openLevelSelection(player, targetUUID, friendName);
                    }
                    else if (clickType == ClickType.MIDDLE) {
                        // Middle click - Chat toggle
                        player.closeInventory();
                        // Runs the toggle as a command issued by the player, with the friend's
                        // plain name as its argument.
                        player.performCommand("msf toggle " + friendName);
                    }
                    else if (clickType == ClickType.SHIFT_RIGHT) {
                        // Shift + Right click - Remove friend
                        plugin.handleRemoveFriendGUI(player, targetUUID, friendName);
                        // Redraws the same page after removal. If the list is now empty,
                        // openFriendList only sends its no-friends message.
                        openFriendList(player, currentPage.getOrDefault(player.getUniqueId(), 1));
                    }
                }
            }
        }
    }
    
    private void handleFriendRequestClick(Player player, int slot, ClickType clickType) {
        // Back button
        if (slot == 49) {
            openMainMenu(player);
            return;
        }
        
        // Handle request clicks (slots 0-44)
        if (slot >= 0 && slot < 45) {
            ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
            
            if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                // Get the sender's name by removing color codes
                String senderName = ChatColor.stripColor(item.getItemMeta().getDisplayName());
                
                // Find the sender's UUID by name in pending requests
                Set<UUID> requests = plugin.getPendingRequests(player.getUniqueId());
                UUID senderUUID = null;
                
                // Each pending sender is resolved through Bukkit.getOfflinePlayer and compared by
                // name, and the first match wins.
                for (UUID uuid : requests) {
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                    if (offlinePlayer.getName() != null && offlinePlayer.getName().equals(senderName)) {
                        senderUUID = uuid;
                        break;
                    }
                }
                
                if (senderUUID != null) {
                    if (clickType == ClickType.LEFT) {
                        // Accept friend request
                        plugin.handleAcceptFriendRequest(player, senderUUID);
                        // Reopening rebuilds the menu from the updated set; when no requests
                        // remain it only sends the no-requests message.
                        openFriendRequests(player); // Refresh the GUI
                    } else if (clickType == ClickType.RIGHT) {
                        // Deny friend request
                        plugin.handleDenyFriendRequest(player, senderUUID);
                        openFriendRequests(player); // Refresh the GUI
                    }
                }
            }
        }
    }
    
    private void handleMessageSelectionClick(Player player, int slot) {
        // Back button
        if (slot == 49) {
            openMainMenu(player);
            return;
        }
        
        // Handle friend clicks (slots 0-44)
        if (slot >= 0 && slot < 45) {
            ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
            
            if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                // Get the friend's name by removing color codes and the "(Online)" suffix
                String displayName = item.getItemMeta().getDisplayName();
                // Colour codes are stripped first and the suffix second, so a display text of
                // "name (Online)" becomes "name" for the lookup.
                String friendName = ChatColor.stripColor(displayName).replace(" (Online)", "");
                
                // Find the friend's UUID by name in the current friends list
                UUID playerUUID = player.getUniqueId();
                List<String> currentFriends = plugin.getFriendData().getStringList(playerUUID.toString() + ".friends");
                
                String targetUUID = null;
                for (String friendUUID : currentFriends) {
                    String savedName = plugin.getFriendData().getString(playerUUID.toString() + ".names." + friendUUID);
                    if (savedName != null && savedName.equals(friendName)) {
                        targetUUID = friendUUID;
                        break;
                    }
                }
                
                if (targetUUID != null) {
                    // Close inventory and set up for message input
                    player.closeInventory();
                    // Closing the menu and storing the MESSAGE marker hand the next chat line to
                    // the chat handler as a message for this friend.
                    player.sendMessage(plugin.getPrefix() + ChatColor.GREEN + "Type your message to " + friendName + ":");
                    pendingInput.put(player.getUniqueId(), "MESSAGE:" + targetUUID);
                }
            }
        }
    }
    
    private void handleLevelSelectionClick(Player player, int slot) {
        // Back button
        if (slot == 22) {
            // Back clears both the stored friend UUID and the menu marker before returning to the
            // remembered friend-list page.
            pendingInput.remove(player.getUniqueId());
            guiType.remove(player.getUniqueId());
            openFriendList(player, currentPage.getOrDefault(player.getUniqueId(), 1));
            return;
        }
        
        // Level selection (slots 8-17)
        if (slot >= 8 && slot <= 17) {
            // Slot 10, for example, gives level 3.
            int level = slot - 7; // Convert slot to level (1-10)
            
            String friendUUID = pendingInput.get(player.getUniqueId());
            // The value is null when the entry was removed since the menu opened, and then the
            // click does nothing.
            if (friendUUID != null) {
                // The entries are cleared only after the plugin applies the level. The list is
                // then redrawn on the same page, re-sorted by the new level.
                plugin.handleRankFriendGUI(player, friendUUID, level);
                pendingInput.remove(player.getUniqueId());
                guiType.remove(player.getUniqueId());
                openFriendList(player, currentPage.getOrDefault(player.getUniqueId(), 1));
            }
        }
    }
    
    /**
     * The handler does nothing, so a pendingInput entry made before closing stays until
     * removePendingInput or the level menu clears it.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Note: We don't remove pending input here as it might be waiting for chat input
    }
    
    // Public methods for pending input access
    public boolean hasPendingInput(Player player) {
        // Returns true for any kind of pending entry, including the bare friend UUID stored while
        // the level menu is open.
        return pendingInput.containsKey(player.getUniqueId());
    }
    
    public String getPendingInputType(Player player) {
        // Returns the raw stored string, or null when nothing is pending. Callers tell the kinds
        // apart by value: "ADD_FRIEND", the "MESSAGE:" prefix, or a bare UUID.
        return pendingInput.get(player.getUniqueId());
    }
    
    public void removePendingInput(Player player) {
        // Clears all three per-player maps, so the remembered friend-list page also resets, and
        // later paging starts again from page 1.
        pendingInput.remove(player.getUniqueId());
        guiType.remove(player.getUniqueId());
        currentPage.remove(player.getUniqueId());
    }
}
