// Stand-in for the Paper server's API (no registry serves it): a bar shown on the screens of the players added to it.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class BossBar {

    private final String title;
    private final BarColor color;
    private final BarStyle style;
    private final Set<Player> players = new LinkedHashSet<>();
    private double progress = 1.0;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void addPlayer(Player player) {
        if (players.add(player)) player.receive("bossbar shown: " + title + " (" + color + " " + style + " " + progress + ")");
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) player.receive("bossbar hidden: " + title);
    }

    public void removeAll() {
        new ArrayList<>(players).forEach(this::removePlayer);
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Setting progress here reports nothing to players already added, while Paper updates the bar
     * on their screens at once.
     */
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }
}
