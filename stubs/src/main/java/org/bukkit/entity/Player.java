/*
 * Stand-in for the Paper server's Bukkit API: a player as the server keeps them. What reaches
 * their screen is kept in received and echoed to the console.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    /**
     * In order: each message as sent, "sound NAME" for each sound, and for each menu opened
     * "menu TITLE" followed by "  SLOT: [AMOUNTx ]NAME | LORE..." for each filled slot.
     */
    public final List<String> received = new ArrayList<>();

    private final Server server;
    private final String name;
    private final UUID id;
    private boolean op;
    private InventoryView view;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // Made as an offline-mode server makes it, from the name, so it is the same after a restart.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return server.isOnline(this);
    }

    /** An op has every permission, and nobody else has any. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public Location getLocation() {
        return new Location();
    }

    public boolean performCommand(String line) {
        return server.dispatch(this, line);
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound " + sound);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(inventory);
        show("menu " + view.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                StringBuilder line = new StringBuilder("  " + slot + ": ");
                if (item.getAmount() > 1) {
                    line.append(item.getAmount()).append("x ");
                }
                line.append(meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name());
                for (String lore : meta.getLore()) {
                    line.append(" | ").append(lore);
                }
                show(line.toString());
            }
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            view = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent());
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    private void show(String line) {
        received.add(line);
        if (server.console != null) {
            server.console.println("[" + name + "] " + line);
        }
    }
}
