/*
 * Welcomes new players and puts joining players on the boss bars that were handed in at
 * construction. On a first-ever join, when enabled in config, each configured line is sent on its
 * own delayed task, two seconds apart; every join then adds the player to the permanent bar and
 * tells the scheduled-bar manager. Because the bar references are fixed when the listener is
 * built, the plugin creates a new listener on each startup to pick up a new or absent bar. Quits
 * only take the player off the permanent bar.
 */
package net.zalvatia.gerenciamento.listener;

import java.util.List;

import net.zalvatia.gerenciamento.GerenciamentoPlugin;
import net.zalvatia.gerenciamento.manager.ScheduledBossBarManager;

import org.bukkit.ChatColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final GerenciamentoPlugin plugin;
    private final BossBar permanentBossBar;
    private final ScheduledBossBarManager scheduledBossBarManager;

    public PlayerListener(GerenciamentoPlugin plugin, BossBar permanentBossBar, ScheduledBossBarManager scheduledBossBarManager) {
        this.plugin = plugin;
        this.permanentBossBar = permanentBossBar;
        this.scheduledBossBarManager = scheduledBossBarManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Lógica para mensagens de primeiro login
        if (!player.hasPlayedBefore() && plugin.getConfig().getBoolean("first_join_messages.enabled", false)) {
            List<String> messages = plugin.getConfig().getStringList("first_join_messages.messages");
            // 40 ticks is two seconds at 20 ticks per second; three lines arrive at 40, 80 and 120
            // ticks, that is 2, 4 and 6 seconds after the join.
            long delay = 40L; // Delay inicial de 2 segundos em ticks

            // Each line gets its own task, so an empty or missing list schedules nothing.
            for (String message : messages) {
                // Agenda o envio de cada mensagem com um pequeno delay
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    // The {player} placeholder is filled in when the task runs, then '&' colour
                    // codes are turned into real colours.
                    String formattedMessage = message.replace("{player}", player.getName());
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', formattedMessage));
                }, delay);
                delay += 40L; // Incrementa o delay para a próxima mensagem
            }
        }

        // Lógica da BossBar Permanente
        if (permanentBossBar != null) {
            permanentBossBar.addPlayer(player);
        }

        // Informa ao gerenciador de BossBar agendada sobre o novo jogador
        if (scheduledBossBarManager != null) {
            // The manager ignores this call unless its scheduled bar is being shown at that
            // moment.
            scheduledBossBarManager.addPlayer(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only the permanent bar is cleaned up here; the scheduled bar is left as is.
        if (permanentBossBar != null) {
            permanentBossBar.removePlayer(event.getPlayer());
        }
    }
}
