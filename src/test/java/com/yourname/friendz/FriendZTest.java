/*
 * Drives FriendZ end to end: each test may write a config.yml into a fresh temporary folder,
 * starts a Server that loads the plug-in from target/classes, joins players, and then acts through
 * command lines, chat lines, menu clicks or the plug-in's handler methods. Results are read back
 * from several places: each player's received lines (chat text and "sound NAME" entries), the open
 * menu's title and item names, the server log, and frienddata.yml as it lies on disk. The helpers
 * empty the received lists between steps, so each check sees only what the last action produced.
 */
package com.yourname.friendz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of FriendZ, played through the stand-in server that loads the plug-in from its plugin.yml. */
class FriendZTest {
    /**
     * A config with only this key turns the menus off, so these tests take the text-command paths.
     * Any key it leaves out keeps its default, which is why MiniMessage still reports as enabled
     * after a reload with it.
     */
    private static final String TEXT = "enable-gui: false";

    /**
     * JUnit gives each test a new folder, so config.yml and frienddata.yml never carry over from
     * one test to the next.
     */
    @TempDir
    File dir;
    Server server;
    FriendZ plugin;

    /** Starts a server with FriendZ loaded from the build's classes; config lines, if any, are its config.yml. */
    void start(String... config) throws Exception {
        // The file is written only when config lines are given. With none, whatever is already at
        // this path stays in place. The restart test depends on that to keep its first config.
        File file = new File(dir, "plugins/FriendZ/config.yml");
        if (config.length > 0) {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), String.join("\n", config));
        }
        // The constructor also makes this server the one the static Bukkit methods use, so a
        // second start in the same test replaces the first.
        server = new Server(dir);
        // The folder must hold the compiled plug-in and its plugin.yml. Otherwise load throws and
        // the test fails before any step runs.
        plugin = (FriendZ) server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        // Stopping disables the plug-ins and then empties the server's list. A test that already
        // stopped the server therefore has no plug-in disabled again here.
        server.stop();
    }

    Player join(String name) {
        Player player = server.join(name);
        // Clears the join notices, so later saw and sawNot checks start empty. Tests that check
        // those notices call server.join directly.
        player.received.clear();
        return player;
    }

    void click(Player player, int slot, ClickType type) {
        // server.click returns false when the player has no view open. Failing here stops a test
        // from clicking into nothing without noticing.
        assertTrue(server.click(player, slot, type), player.getName() + " has no menu open");
    }

    void click(Player player, int slot) {
        click(player, slot, ClickType.LEFT);
    }

    /** Checks each part is among the lines the player received, as sent or without colours, then forgets them. */
    static void saw(Player player, String... parts) {
        // Joining the lines lets a part span two messages. The raw text is checked so parts that
        // contain § codes, such as "with §dBob", can match.
        String all = String.join("\n", player.received);
        for (String part : parts) {
            assertTrue(all.contains(part) || ChatColor.stripColor(all).contains(part),
                    () -> player.getName() + " did not see \"" + part + "\" in:\n" + all);
        }
        // Clearing means a later saw on the same player cannot pass on an older line.
        player.received.clear();
    }

    static void sawNot(Player player, String part) {
        String all = String.join("\n", player.received);
        // Only the text without colours is checked, and nothing is cleared, so the same lines can
        // be checked again.
        assertFalse(ChatColor.stripColor(all).contains(part), () -> player.getName() + " saw \"" + part + "\" in:\n" + all);
    }

    static Inventory menu(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    static String title(Player player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    static String name(Inventory menu, int slot) {
        // Null marks an empty slot, which lets tests check assertNull on slots a page leaves
        // unused.
        return menu.getItem(slot) == null ? null : ChatColor.stripColor(menu.getItem(slot).getItemMeta().getDisplayName());
    }

    YamlConfiguration data() {
        // Reads the file fresh each time, so an assertion proves the plug-in wrote to disk, not
        // just changed its memory.
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/FriendZ/frienddata.yml"));
    }

    static String id(Player player) {
        return player.getUniqueId().toString();
    }

    /** Friends on both sides, through a request and its acceptance. */
    void befriend(Player sender, Player receiver) {
        plugin.handleSendFriendRequest(sender, receiver.getName());
        // The accept uses the sender's UUID, not a name. That means it works whatever the receiver
        // would type.
        plugin.handleAcceptFriendRequest(receiver, sender.getUniqueId());
        // Clears the request and friend notices, so the test's own checks see only later lines.
        sender.received.clear();
        receiver.received.clear();
    }

    // Job 1
    @Test
    void enableWritesFilesRegistersCommandsAndDisableSaves() throws Exception {
        // No config lines, so the plug-in writes its default config.yml. The log line below shows
        // both features on by default.
        start();
        assertTrue(new File(dir, "plugins/FriendZ/config.yml").isFile());
        assertTrue(new File(dir, "plugins/FriendZ/frienddata.yml").isFile());
        for (String command : List.of("friend", "msf", "friendz")) {
            assertSame(plugin, plugin.getCommand(command).getExecutor());
        }
        assertTrue(server.log.contains("[INFO] [FriendZ] FriendZ has been enabled! GUI Mode: Enabled, MiniMessage: Enabled"));

        // This is changed in memory only. The file read after the stop proves that disabling saves
        // the data.
        plugin.getFriendData().set("someone.friends", List.of("other"));
        server.stop();
        assertEquals(List.of("other"), data().getStringList("someone.friends"));
    }

    // Job 2
    @Test
    void mainMenuShowsButtonsAndPendingCount() throws Exception {
        start();
        Player alice = join("Alice");
        // Bob's request makes the counter on slot 14 read (1). The main menu has five buttons at
        // slots 10, 12, 14, 16 and 22 of 27.
        plugin.handleSendFriendRequest(join("Bob"), "Alice");
        alice.performCommand("friend");
        Inventory menu = menu(alice);
        assertEquals("FriendZ Menu", title(alice));
        assertEquals(27, menu.getSize());
        assertEquals("Send Friend Request", name(menu, 10));
        assertEquals("Friend List", name(menu, 12));
        assertEquals("Friend Requests (1)", name(menu, 14));
        assertEquals("Message Friend", name(menu, 16));
        assertEquals("Close", name(menu, 22));
        click(alice, 22);
        // Close leaves no view open, so getOpenInventory gives null.
        assertNull(alice.getOpenInventory());
    }

    // Job 3
    @Test
    void requestByMenuNameTypedInChat() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.performCommand("friend");
        click(alice, 10);
        saw(alice, "Type the name of the player you want to send a friend request to:");
        // The next chat line after the prompt is taken as the name. Lower-case "bob" resolves to
        // Bob, and the line is kept out of public chat.
        server.chat(alice, "bob");
        saw(alice, "Friend request sent to Bob!", "sound BLOCK_NOTE_BLOCK_PLING");
        sawNot(bob, "<Alice> bob");
        saw(bob, "Alice has sent you a friend request!", "Type /friend to accept or deny requests.",
                "sound BLOCK_NOTE_BLOCK_CHIME");
        // The prompt is used once: the next line goes to public chat as normal.
        server.chat(alice, "hello");
        saw(bob, "<Alice> hello");
    }

    @Test
    void requestByTextCommand() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.performCommand("friend add Bob");
        saw(alice, "Friend request sent to Bob!");
        // In text mode the hint names the accept and deny commands instead of the menu command.
        saw(bob, "Alice has sent you a friend request!", "Type /friend accept Alice or /friend deny Alice.");
    }

    @Test
    void requestRefusalsAndFriendLimit() throws Exception {
        // A limit of 2 lets Alice befriend Bob and Carol, then refuses Dave. An op gets past the
        // limit.
        start(TEXT, "max-friends: 2");
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        join("Dave");
        alice.performCommand("friend add Nobody");
        saw(alice, "Player not found.");
        // Lower-case "alice" still counts as herself, so the self check ignores case.
        alice.performCommand("friend add alice");
        saw(alice, "You cannot send a friend request to yourself.");
        alice.performCommand("friend add Bob");
        // The repeated request is refused while the first one is still pending.
        alice.performCommand("friend add Bob");
        saw(alice, "You've already sent a friend request to Bob.");
        bob.performCommand("friend accept Alice");
        alice.performCommand("friend add Bob");
        saw(alice, "You are already friends with Bob.");
        befriend(alice, carol);
        alice.performCommand("friend add Dave");
        saw(alice, "You've reached the maximum number of friends (2).");
        alice.setOp(true);
        alice.performCommand("friend add Dave");
        saw(alice, "Friend request sent to Dave!");
    }

    // Job 4
    @Test
    void requestsListedByTextWithOnlineStatus() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        alice.performCommand("friend requests");
        saw(alice, "You have no pending friend requests.");
        join("Bob").performCommand("friend add Alice");
        Player carol = join("Carol");
        carol.performCommand("friend add Alice");
        // Carol's request stays after she leaves, and she is listed as Offline.
        server.quit(carol);
        alice.performCommand("friend requests");
        saw(alice, "===== Friend Requests (2) =====", "Bob (Online) - /friend accept Bob | /friend deny Bob",
                "Carol (Offline)");
    }

    // Jobs 4 and 5
    @Test
    void acceptByMenuBefriendsBothAtLevelOneAndSavesAtOnce() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        plugin.handleSendFriendRequest(alice, "Bob");
        alice.received.clear();
        bob.performCommand("friend");
        // Slot 14 opens the requests menu, where each requester's head fills the slots from 0.
        click(bob, 14);
        assertEquals("Friend Requests (1)", title(bob));
        assertEquals("Alice", name(menu(bob), 0));
        click(bob, 0, ClickType.LEFT);
        // After the last request is accepted, the menu tells Bob that none are pending.
        saw(bob, "You are now friends with Alice!", "sound ENTITY_EXPERIENCE_ORB_PICKUP", "You have no pending friend requests.");
        saw(alice, "Bob accepted your friend request!", "sound ENTITY_EXPERIENCE_ORB_PICKUP");

        // Read right after the click, with no stop, so accepting saves the file at once. Both
        // sides list each other, with level 1 and the other's name recorded.
        YamlConfiguration data = data();
        assertEquals(List.of(id(bob)), data.getStringList(id(alice) + ".friends"));
        assertEquals(List.of(id(alice)), data.getStringList(id(bob) + ".friends"));
        assertEquals(1, data.getInt(id(alice) + ".levels." + id(bob), 0));
        assertEquals("Bob", data.getString(id(alice) + ".names." + id(bob)));
        assertEquals("Alice", data.getString(id(bob) + ".names." + id(alice)));
    }

    @Test
    void acceptByTextAndWithoutRequest() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        Player bob = join("Bob");
        bob.performCommand("friend accept Alice");
        // Besides the error, the reply includes the /friend help text.
        saw(bob, "No friend request found from this player.", "/friend [add|remove");
        bob.performCommand("friend accept Nobody");
        saw(bob, "Player not found.");
        alice.performCommand("friend add Bob");
        bob.performCommand("friend accept alice");
        saw(bob, "You are now friends with Alice!");
        assertEquals(List.of(id(alice)), data().getStringList(id(bob) + ".friends"));
    }

    // Job 6
    @Test
    void denyByMenuRightClick() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        plugin.handleSendFriendRequest(alice, "Bob");
        plugin.handleSendFriendRequest(join("Carol"), "Bob");
        alice.received.clear();
        bob.performCommand("friend");
        click(bob, 14);
        // The test does not fix the order of the two requests, so it finds Alice's head first. A
        // right-click denies.
        int slot = "Alice".equals(name(menu(bob), 0)) ? 0 : 1;
        click(bob, slot, ClickType.RIGHT);
        // The refreshed menu title counts one request, and Carol's head moves to slot 0.
        saw(bob, "You denied the friend request from Alice.", "Friend Requests (1)");
        saw(alice, "Bob denied your friend request.");
        assertEquals("Carol", name(menu(bob), 0));
        assertTrue(data().getStringList(id(bob) + ".friends").isEmpty());
    }

    @Test
    void denyByText() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.performCommand("friend add Bob");
        alice.received.clear();
        bob.performCommand("friend deny Alice");
        saw(alice, "Bob denied your friend request.");
        // The second deny finds nothing, which shows the first one removed the request.
        bob.performCommand("friend deny Alice");
        saw(bob, "You denied the friend request from Alice.", "No friend request found from this player.");
    }

    // Job 7
    @Test
    void textListSortsByLevelAndClampsPages() throws Exception {
        // Two per page with three friends gives two pages.
        start(TEXT, "list:", "  per-page: 2");
        Player alice = join("Alice");
        alice.performCommand("friend list");
        saw(alice, "You don't have any friends added yet.");
        join("Bob");
        server.quit(join("Carol"));
        join("Dave");
        for (String name : List.of("Bob", "Carol", "Dave")) {
            // Carol is added while offline, which the status in the list below shows.
            plugin.handleAddFriend(alice, name);
        }
        alice.performCommand("friend level Carol 9");
        alice.performCommand("friend level Dave 5");
        alice.received.clear();
        alice.performCommand("friend list");
        // Sorted by level, highest first: Carol 9, Dave 5, then Bob 1 on page 2. Filled stars
        // match the level out of 10. The hint line appears only when a later page exists.
        assertEquals(List.of("===== Friends List (Page 1/2) =====",
                "Carol (Offline) - Level 9/10 ★★★★★★★★★☆",
                "Dave (Online) - Level 5/10 ★★★★★☆☆☆☆☆",
                "Type /friend list 2 to see more friends."),
                alice.received.stream().map(ChatColor::stripColor).toList());
        alice.received.clear();
        // Page 7 is clamped to the last page, 2. Page -3 and the non-number "x" both give page 1.
        alice.performCommand("friend list 7");
        saw(alice, "(Page 2/2)", "Bob (Online) - Level 1/10");
        sawNot(alice, "to see more friends");
        alice.performCommand("friend list -3");
        saw(alice, "(Page 1/2)");
        alice.performCommand("friend list x");
        saw(alice, "(Page 1/2)");
    }

    @Test
    void menuListPagesOf21WithNavigation() throws Exception {
        start();
        Player alice = join("Alice");
        // 22 friends, all at level 1, at 21 per page give two pages: P0 to P20 in slots 0 to 20,
        // then P21 alone.
        for (int i = 0; i < 22; i++) {
            join("P" + i);
            plugin.handleAddFriend(alice, "P" + i);
        }
        alice.performCommand("friend");
        click(alice, 12);
        assertEquals("Friends (Page 1/2)", title(alice));
        assertEquals("P20", name(menu(alice), 20));
        assertNull(menu(alice).getItem(21));
        // Slot 45 is the previous-page button, so it is empty on the first page. Slot 53 is next
        // and slot 49 goes back to the main menu.
        assertNull(menu(alice).getItem(45));
        click(alice, 53);
        assertEquals("Friends (Page 2/2)", title(alice));
        assertEquals("P21", name(menu(alice), 0));
        assertNull(menu(alice).getItem(53));
        // Clicking next on the last page, where slot 53 is empty, keeps page 2.
        click(alice, 53);
        assertEquals("Friends (Page 2/2)", title(alice));
        click(alice, 45);
        assertEquals("Friends (Page 1/2)", title(alice));
        click(alice, 49);
        assertEquals("FriendZ Menu", title(alice));
    }

    // Job 8
    @Test
    void levelByMenuSavesAndRecolours() throws Exception {
        start();
        Player alice = join("Alice");
        join("Bob");
        plugin.handleAddFriend(alice, "Bob");
        alice.performCommand("friend");
        click(alice, 12);
        // A right-click on a friend's head opens the level menu. Slots 8 to 17 stand for levels 1
        // to 10, shown by item amount and name.
        click(alice, 0, ClickType.RIGHT);
        assertEquals("Set Friendship Level: Bob", title(alice));
        assertEquals(1, menu(alice).getItem(8).getAmount());
        assertEquals("Level 10", name(menu(alice), 17));
        alice.received.clear();
        // Slot 15 is level 15 - 7 = 8. With the default colours, 8 is light purple (§d), which
        // also recolours Bob's name in the list the menu goes back to.
        click(alice, 15);
        saw(alice, "You've set your friendship level with §dBob§a to §d8");
        assertEquals("Friends (Page 1/1)", title(alice));
        assertEquals(ChatColor.LIGHT_PURPLE + "Bob", menu(alice).getItem(0).getItemMeta().getDisplayName());
        assertEquals(8, data().getInt(id(alice) + ".levels." + id(server.getPlayer("Bob")), 0));
    }

    @Test
    void levelByTextChecksRangeNumberAndFriend() throws Exception {
        // Only 10 and the range 1-3 are set here. Level 4 falls outside both and comes out aqua
        // (§b).
        start(TEXT, "levels:", "  colors:", "    10: '<red>'", "    1-3: '<gray>'");
        Player alice = join("Alice");
        Player bob = join("Bob");
        plugin.handleAddFriend(alice, "Bob");
        // 0 and 11 lie just outside the allowed range 1 to 10, so both are refused.
        for (String level : List.of("0", "11")) {
            alice.performCommand("friend level Bob " + level);
            saw(alice, "Level must be between 1 and 10.");
        }
        alice.performCommand("friend level Bob x");
        saw(alice, "Level must be a number between 1 and 10.");
        alice.performCommand("friend level Nobody 3");
        saw(alice, "Friend not found.");
        alice.performCommand("friend level bob 10");
        // The reply repeats the name as typed ("bob"). The colour follows the level: 10 gives red
        // §c and 3 gives gray §7.
        saw(alice, "with §cbob§a to §c10");
        alice.performCommand("friend level bob 3");
        saw(alice, "with §7bob§a to §73");
        alice.performCommand("friend level bob 4");
        saw(alice, "with §bbob§a to §b4");
        // Only the last valid level, 4, is saved.
        assertEquals(4, data().getInt(id(alice) + ".levels." + id(bob), 0));
    }

    // Job 9
    @Test
    void removeByMenuDropsOwnSideAndTellsFriend() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        befriend(alice, bob);
        alice.performCommand("friend");
        click(alice, 12);
        click(alice, 81, ClickType.SHIFT_RIGHT); // the first slot of her own hotbar, below the menu
        assertEquals(List.of(id(bob)), data().getStringList(id(alice) + ".friends"));
        // A shift-right-click on a friend's head removes that friend. The earlier click outside
        // the menu changed nothing.
        click(alice, 0, ClickType.SHIFT_RIGHT);
        saw(alice, "You are no longer friends with Bob.", "sound BLOCK_NOTE_BLOCK_BASS", "You don't have any friends added yet.");
        saw(bob, "Alice has removed you from their friends list.");
        assertTrue(data().getStringList(id(alice) + ".friends").isEmpty());
        // Removal is one-sided: Bob still lists Alice.
        assertEquals(List.of(id(alice)), data().getStringList(id(bob) + ".friends"));
    }

    @Test
    void removeByText() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        Player bob = join("Bob");
        befriend(alice, bob);
        // Removing works while the friend is offline, and the name lookup ignores case.
        server.quit(bob);
        alice.performCommand("friend remove bob");
        saw(alice, "You are no longer friends with Bob.");
        assertTrue(data().getStringList(id(alice) + ".friends").isEmpty());
        alice.performCommand("friend remove Bob");
        saw(alice, "You are not friends with Bob.");
        alice.performCommand("friend remove Nobody");
        saw(alice, "Friend not found.");
    }

    // Job 10
    @Test
    void msfOnlyToOnlineFriendsWithTagsShownLiterally() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        befriend(alice, bob);
        // <red> reaches both players as plain text, not as a colour, even with MiniMessage on.
        alice.performCommand("msf Bob hi <red>there");
        saw(alice, "[You → Bob] hi <red>there");
        saw(bob, "[Alice → You] hi <red>there", "sound ENTITY_PLAYER_LEVELUP");
        alice.performCommand("msf Carol hi");
        saw(alice, "You can only message your friends. Add them first with '/friend add Carol'");
        // A message to someone who is not a friend reaches no one.
        sawNot(carol, "hi");
        server.quit(bob);
        alice.performCommand("msf Bob hi");
        saw(alice, "Player not found or not online.");
    }

    @Test
    void messageByMenuPickOrHeadThenChat() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        befriend(alice, bob);
        // Carol is a friend only on Alice's side. Once she goes offline, the message menu leaves
        // her out, so only slot 0 is filled.
        plugin.handleAddFriend(alice, "Carol");
        server.quit(carol);
        alice.performCommand("friend");
        click(alice, 16);
        assertEquals("Select Friend to Message", title(alice));
        assertEquals("Bob (Online)", name(menu(alice), 0));
        assertNull(menu(alice).getItem(1));
        click(alice, 0);
        saw(alice, "Type your message to Bob:");
        server.chat(alice, "via menu");
        saw(bob, "[Alice → You] via menu");
        alice.performCommand("friend");
        click(alice, 12);
        // Left-clicking a friend's head in the friend list also asks for a message. The next chat
        // line becomes a private message, not public chat.
        click(alice, 0);
        server.chat(alice, "via head");
        saw(bob, "[Alice → You] via head");
        sawNot(bob, "<Alice>");
    }

    // Job 11
    @Test
    void replyGoesToLastSenderOrExplains() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        befriend(alice, bob);
        // Before anyone has messaged Alice, "r" has no target.
        alice.performCommand("msf r hi");
        saw(alice, "You have no one to reply to.");
        bob.performCommand("msf Alice ping");
        // "r" goes to the last player who messaged Alice, here Bob.
        alice.performCommand("msf r pong back");
        saw(bob, "[Alice → You] pong back");
        server.quit(bob);
        alice.performCommand("msf r again");
        saw(alice, "The player you last messaged is no longer online.");
    }

    // Job 12
    @Test
    void chatToggleByMiddleClickRoutesChatUntilExitWord() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        befriend(alice, bob);
        alice.performCommand("friend");
        click(alice, 12);
        // A middle-click on a friend's head turns on chat toggle. Every chat line is then sent
        // privately until the exit word.
        click(alice, 0, ClickType.MIDDLE);
        saw(alice, "Chat toggle enabled with Bob!");
        server.chat(alice, "secret");
        saw(bob, "[Alice → You] secret");
        // The exit word turns off the toggle and is not sent publicly either.
        server.chat(alice, "!QUIT");
        saw(alice, "Chat toggle disabled.");
        sawNot(carol, "secret");
        sawNot(carol, "!QUIT");
        server.chat(alice, "public");
        saw(carol, "<Alice> public");
    }

    @Test
    void chatToggleEndsOnSecondToggleOrFriendOfflineAndNeedsFriend() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        Player bob = join("Bob");
        join("Carol");
        befriend(alice, bob);
        // Carol is online but not a friend, so the toggle is refused.
        alice.performCommand("msf toggle Carol");
        saw(alice, "You can only chat toggle with your friends.");
        alice.performCommand("msf toggle Bob");
        // Toggling the same friend a second time turns it off.
        alice.performCommand("msf toggle Bob");
        saw(alice, "Chat toggle enabled with Bob!", "Chat toggle disabled.");
        alice.performCommand("msf toggle Bob");
        server.quit(bob);
        // After the friend leaves, the next chat line ends the toggle and goes to public chat.
        server.chat(alice, "anyone?");
        saw(alice, "Your chat friend went offline. Chat toggle disabled.", "<Alice> anyone?");
    }

    // Job 13
    @Test
    void joinTellsOnlinePlayersWhoListTheJoiner() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        befriend(alice, bob);
        server.quit(bob);
        // Bob's Player object comes back with his old received lines. The join is not cleared, so
        // both notices can be checked: Alice hears he logged in, and Bob hears she is online.
        server.join("Bob");
        saw(alice, "Your friend Bob just logged in!");
        saw(bob, "Your friend Alice is currently online!");
        sawNot(carol, "logged in");
    }

    // Job 14; issue 8: MiniMessage turned on by reload formats at once, and the menu off then on handles a click once
    @Test
    void infoAndReloadWhichNeedsAdmin() throws Exception {
        // The plug-in starts with MiniMessage off. Writing TEXT next drops that key, so after a
        // reload MiniMessage is on again and the menus are off.
        start("minimessage:", "  enabled: false");
        Player alice = join("Alice");
        alice.performCommand("friendz");
        saw(alice, "Version: 1.0.0", "GUI Mode: Enabled", "MiniMessage: Disabled", "Type '/friend' to open the GUI");
        File config = new File(dir, "plugins/FriendZ/config.yml");
        Files.writeString(config.toPath(), TEXT);
        // A non-op gets only the usage line. The config is not reloaded, so /friend still opens
        // the menu.
        alice.performCommand("friendz reload");
        saw(alice, "/friendz [reload]");
        alice.performCommand("friend");
        assertEquals("FriendZ Menu", title(alice));
        alice.setOp(true);
        alice.performCommand("friendz reload");
        alice.performCommand("friendz");
        // The plain parts are checked with their colour codes. This proves the reloaded prefix and
        // messages come out as legacy aqua and green.
        saw(alice, ChatColor.AQUA + "[FriendZ]", ChatColor.GREEN + "FriendZ configuration reloaded!",
                ChatColor.GREEN + "Version: 1.0.0", "MiniMessage: Enabled");
        alice.performCommand("friend");
        saw(alice, "FriendZ Commands:");

        Files.writeString(config.toPath(), "enable-gui: true");
        // Turns the menus back on. One click on slot 0 must accept only Bob's request, leaving
        // Carol's for the menu to show.
        alice.performCommand("friendz reload");
        Player bob = join("Bob");
        plugin.handleSendFriendRequest(bob, "Alice");
        plugin.handleSendFriendRequest(join("Carol"), "Alice");
        alice.performCommand("friend");
        click(alice, 14);
        click(alice, 0);
        assertEquals(List.of(id(bob)), data().getStringList(id(alice) + ".friends"));
        assertEquals("Friend Requests (1)", title(alice));
    }

    // Issue 4: the prefix keeps its colour in menu lines and replies, before and after reload
    @Test
    void prefixFormattedInMenuLinesAndRepliesBeforeAndAfterReload() throws Exception {
        start();
        Player alice = join("Alice");
        // Alice is op so the reload at the end of each round is applied. The second round then
        // tests the reloaded prefix.
        alice.setOp(true);
        for (int round = 0; round < 2; round++) {
            alice.performCommand("friend");
            click(alice, 12);
            // Together with the empty friend list opened above, this gives exactly two prefixed
            // lines per round.
            alice.performCommand("msf Nobody hi");
            List<String> lines = alice.received.stream().filter(line -> line.contains("[FriendZ]")).toList();
            assertEquals(2, lines.size(), () -> String.join("\n", alice.received));
            for (String line : lines) {
                // The prefix must start with the legacy aqua code and contain no "<", so no
                // MiniMessage tag is left unparsed.
                assertTrue(line.startsWith(ChatColor.AQUA + "[FriendZ]") && !line.contains("<"), line);
            }
            alice.performCommand("friendz reload");
            alice.received.clear();
        }
    }

    // Job 15
    @Test
    void textHelpAndUsageLines() throws Exception {
        start(TEXT);
        Player alice = join("Alice");
        // In text mode, a bare /friend shows the help, the same as /friend help.
        alice.performCommand("friend");
        saw(alice, "FriendZ Commands:", "/friend add <player> - Send friend request", "/friend level <player> <1-10>");
        alice.performCommand("friend help");
        saw(alice, "FriendZ Commands:", "/friend deny <player> - Deny friend request");
        alice.performCommand("friend foo");
        saw(alice, "Unknown command. Type '/friend' for help.");
        // Each of these subcommands needs a player name and shows its own usage line without one.
        for (String sub : List.of("add", "remove", "accept", "deny")) {
            alice.performCommand("friend " + sub);
            saw(alice, "Usage: /friend " + sub + " <player>");
        }
        alice.performCommand("friend level Bob");
        saw(alice, "Usage: /friend level <player> <1-10>");
        alice.performCommand("msf");
        saw(alice, "Usage: /msf <player> <message> OR /msf toggle <player>");
        alice.performCommand("msf toggle");
        saw(alice, "Usage: /msf toggle <player>");
        alice.performCommand("msf Bob");
        saw(alice, "Usage: /msf <player> <message>");
    }

    // Job 16
    @Test
    void handleAddFriendAddsCallerSideOnly() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        // The lookup ignores case. Only Alice's list gains Bob, and Bob is just told.
        plugin.handleAddFriend(alice, "bob");
        saw(alice, "You are now friends with Bob!", "sound ENTITY_EXPERIENCE_ORB_PICKUP");
        saw(bob, "Alice has added you as a friend!");
        assertEquals(List.of(id(bob)), data().getStringList(id(alice) + ".friends"));
        assertTrue(data().getStringList(id(bob) + ".friends").isEmpty());
        plugin.handleAddFriend(alice, "Bob");
        saw(alice, "You are already friends with Bob.");
        plugin.handleAddFriend(alice, "Alice");
        saw(alice, "You cannot add yourself as a friend.");
        plugin.handleAddFriend(alice, "Nobody");
        saw(alice, "Player not found.");
    }

    // Job 17
    @Test
    void miniMessageOffTranslatesAmpersandCodes() throws Exception {
        // With MiniMessage off, &b in the prefix becomes §b. Level 10's default colour shows as
        // gold (§6).
        start(TEXT, "minimessage:", "  enabled: false", "prefix: '&b[FZ] '");
        Player alice = join("Alice");
        join("Bob");
        plugin.handleAddFriend(alice, "Bob");
        alice.performCommand("friend level Bob 10");
        saw(alice, "§b[FZ] ", "with §6Bob");
        alice.performCommand("friendz");
        saw(alice, "MiniMessage: Disabled");
        assertTrue(server.log.contains("[INFO] [FriendZ] FriendZ has been enabled! GUI Mode: Disabled, MiniMessage: Disabled"));
    }

    // Job 18
    @Test
    void configuredSoundsAndNoneOrUnknownPlayNothing() throws Exception {
        // NONE and an unknown sound name both play nothing. friend-added replaces the default
        // sound and is played to both players on accept.
        start(TEXT, "sounds:", "  request-sent: NONE", "  request-received: NOT_A_SOUND", "  friend-added: BLOCK_NOTE_BLOCK_BASS");
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.performCommand("friend add Bob");
        sawNot(alice, "sound");
        sawNot(bob, "sound");
        alice.received.clear();
        bob.performCommand("friend accept Alice");
        saw(alice, "sound BLOCK_NOTE_BLOCK_BASS");
        saw(bob, "sound BLOCK_NOTE_BLOCK_BASS");
    }

    // Job 19
    @Test
    void friendsLevelsAndNamesComeBackAfterRestart() throws Exception {
        // The config written here stays for the second start, which writes none, so text mode
        // holds after the restart.
        start(TEXT);
        Player alice = join("Alice");
        befriend(alice, join("Bob"));
        alice.performCommand("friend level Bob 7");
        server.stop();
        start();
        // A new server and new player objects. The level carries over only if Alice gets the same
        // UUID as before. Bob never rejoins, so the list shows him Offline, using his saved name.
        alice = join("Alice");
        alice.performCommand("friend list");
        saw(alice, "Bob (Offline) - Level 7/10");
    }

    @Test
    void notifyFriendJoinOffSendsNothing() throws Exception {
        start("notify-friend-join: false");
        Player alice = join("Alice");
        Player bob = join("Bob");
        befriend(alice, bob);
        server.quit(bob);
        // Joined directly, so any notice would still be in Alice's received lines.
        server.join("Bob");
        sawNot(alice, "logged in");
    }
}
