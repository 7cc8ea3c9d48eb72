// Stand-in for the Paper server's API (no registry serves it): an online player; what reaches the
// player's screen is printed, one line each, behind the player's name.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final boolean playedBefore;
    private final PrintStream screen;
    private boolean op;

    public Player(String name, boolean playedBefore, PrintStream screen) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8));
        this.playedBefore = playedBefore;
        this.screen = screen;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /** Undeclared permissions are given to operators only. */
    @Override
    public boolean hasPermission(String name) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + title + " | " + subtitle + " (" + fadeIn + " " + stay + " " + fadeOut + ")");
    }

    public void sendActionBar(String message) {
        receive("actionbar: " + message);
    }

    public void receive(String shown) {
        screen.println("[" + name + "] " + shown);
    }
}
