// Stand-in for Bukkit's PlayerJoinEvent with Paper's joinMessage.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {

    private final Player player;
    private Component joinMessage;

    public PlayerJoinEvent(Player player, Component joinMessage) {
        this.player = player;
        this.joinMessage = joinMessage;
    }

    public Player getPlayer() {
        return player;
    }

    public Component joinMessage() {
        return joinMessage;
    }

    /** The message broadcast after the event; null sends none. */
    public void joinMessage(Component joinMessage) {
        this.joinMessage = joinMessage;
    }
}
