/*
 * Shows a boss bar only while the current local time lies inside a window given by two config
 * date-times. initialize parses both dates and starts a once-per-second timer whose checkTime
 * compares the clock with the window; isCurrentlyActive remembers the last result, so the bar is
 * created once on entering the window and removed once on leaving it. addPlayer lets players who
 * join mid-window see the bar, and shutdown cancels the timer and removes the bar. If initialize
 * returns early, no timer exists and the other methods do nothing visible.
 */
package net.zalvatia.gerenciamento.manager;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class ScheduledBossBarManager {

    private final JavaPlugin plugin;
    private BossBar scheduledBossBar;
    private BukkitTask task;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    /**
     * Tracks whether startBossBar has run without a matching stopBossBar; checkTime acts only when
     * this differs from what the clock says.
     */
    private boolean isCurrentlyActive = false;

    public ScheduledBossBarManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        FileConfiguration config = plugin.getConfig();
        // When disabled, no dates are parsed and no timer starts, so checkTime never sees null
        // dates.
        if (!config.getBoolean("scheduled_bossbar.enabled", false)) {
            return;
        }

        // Define o formato da data que você usará no config.yml
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        try {
            // The pattern needs a four-digit year, two-digit month and day, then a 24-hour hour
            // and minutes after one space. A missing key yields null and throws
            // NullPointerException, which is caught together with a bad format; the method then
            // returns with no timer, so the bar never appears.
            this.startDate = LocalDateTime.parse(config.getString("scheduled_bossbar.start_date"), formatter);
            this.endDate = LocalDateTime.parse(config.getString("scheduled_bossbar.end_date"), formatter);
        } catch (DateTimeParseException | NullPointerException e) {
            plugin.getLogger().severe("Formato de data inválido no config.yml para a scheduled_bossbar. Use 'YYYY-MM-DD HH:mm'.");
            return;
        }

        // Cria uma tarefa que roda a cada segundo (20 ticks) para verificar o horário
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::checkTime, 0L, 20L);
    }

    private void checkTime() {
        LocalDateTime now = LocalDateTime.now();
        // Both bounds are exclusive: the bar counts as active only strictly after start and
        // strictly before end.
        boolean shouldBeActive = now.isAfter(startDate) && now.isBefore(endDate);

        // Only transitions act: before the window both values are false and nothing happens; the
        // first check past start creates the bar and sets the flag, and later checks inside the
        // window leave it untouched.
        if (shouldBeActive && !isCurrentlyActive) {
            startBossBar();
            isCurrentlyActive = true;
        } else if (!shouldBeActive && isCurrentlyActive) {
            stopBossBar();
            isCurrentlyActive = false;
            // Se o evento já terminou, para a verificação para economizar recursos
            if (now.isAfter(endDate)) {
                task.cancel();
            }
        }
    }

    private void startBossBar() {
        FileConfiguration config = plugin.getConfig();
        // '&' codes in the configured title become colour codes.
        String title = ChatColor.translateAlternateColorCodes('&', config.getString("scheduled_bossbar.title"));
        // valueOf needs the exact constant name such as PURPLE; the default applies only when the
        // key is absent.
        BarColor color = BarColor.valueOf(config.getString("scheduled_bossbar.color", "PURPLE"));
        BarStyle style = BarStyle.valueOf(config.getString("scheduled_bossbar.style", "SOLID"));

        // A new bar is built on each activation; only players online right now are added, later
        // joins come through addPlayer.
        scheduledBossBar = Bukkit.createBossBar(title, color, style);

        // Adiciona todos os jogadores que já estão online
        for (Player player : Bukkit.getOnlinePlayers()) {
            scheduledBossBar.addPlayer(player);
        }
        plugin.getLogger().info("BossBar Agendada ativada.");
    }

    private void stopBossBar() {
        // The null check lets shutdown call this when the bar was never created or was already
        // removed.
        if (scheduledBossBar != null) {
            scheduledBossBar.removeAll();
            scheduledBossBar = null;
            plugin.getLogger().info("BossBar Agendada desativada.");
        }
    }

    /**
     * Adiciona um jogador que entrou no servidor à BossBar, se ela estiver ativa.
     * @param player O jogador que entrou.
     */
    public void addPlayer(Player player) {
        // Both checks are needed: the flag says the window is open, the reference says a bar
        // exists to add to.
        if (isCurrentlyActive && scheduledBossBar != null) {
            scheduledBossBar.addPlayer(player);
        }
    }

    public void shutdown() {
        // task is null when the feature is disabled or the dates failed to parse.
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
        stopBossBar();
    }
}
