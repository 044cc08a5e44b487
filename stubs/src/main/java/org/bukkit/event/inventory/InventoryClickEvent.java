/* Stand-in for the Paper server's Bukkit API: a click on a slot of the menu on a player's screen. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int slot, ClickType click) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.click = click;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    /** Keeps the item in its slot; this stand-in moves no items either way. */
    public void setCancelled(boolean cancelled) {
    }
}
