/*
 * Turns config sections for automatic chat messages, screen titles and temporary boss bars into
 * repeating plugin tasks, all started from the constructor, and builds the permanent boss bar on
 * request. Auto messages can be chained with a next key: entries with no link get their own timer,
 * chain heads get a timer that walks the chain through delayed tasks, and entries named as
 * someone's next run only when their chain reaches them. Intervals are written in seconds and
 * multiplied by 20 to get ticks. All tasks belong to the plugin, so cancelling the plugin's tasks
 * stops every one of them.
 */
package net.zalvatia.gerenciamento.scheduler;

import java.util.HashSet;
import java.util.Set;

import net.zalvatia.gerenciamento.GerenciamentoPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitScheduler;

public class MessageScheduler {

    private final GerenciamentoPlugin plugin;

    public MessageScheduler(GerenciamentoPlugin plugin) {
        this.plugin = plugin;
        // Construction itself schedules everything; there is no separate start call.
        startSchedulers();
    }

    private void startSchedulers() {
        scheduleAutoMessages();
        scheduleTitles();
        scheduleTempBossbars();
    }

    private void scheduleAutoMessages() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection messagesSection = config.getConfigurationSection("auto_messages");
        if (messagesSection == null) return;

        // getKeys(false) returns only the top-level ids, not their nested fields.
        Set<String> allMessageIds = messagesSection.getKeys(false);
        Set<String> followerIds = new HashSet<>();

        // First pass collects every id named as another entry's next. With a.next = b and b.next =
        // c, followers are {b, c}, so only a is a chain head.
        for (String key : allMessageIds) {
            String nextId = config.getString("auto_messages." + key + ".next");
            if (nextId != null) {
                followerIds.add(nextId);
            }
        }

        // Mensagens simples (sem próximo, sem ser seguidor)
        for (String key : allMessageIds) {
            // Standalone entries have no next and are not a follower of any other entry; in the
            // example above none of a, b or c qualifies.
            if (!config.contains("auto_messages." + key + ".next") && !followerIds.contains(key)) {
                if (!config.getBoolean("auto_messages." + key + ".enabled", false)) continue;

                // interval_seconds 300 gives 6000 ticks; a missing value reads as 0 and fails the
                // check below, so nothing is scheduled.
                long interval = config.getLong("auto_messages." + key + ".interval_seconds") * 20L;
                String message = config.getString("auto_messages." + key + ".message");
                if (message != null && interval > 0) {
                    // The message text is captured once here, and the first broadcast happens at
                    // delay 0.
                    plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
                    }, 0L, interval);
                }
            }
        }

        // Mensagens em sequência (têm um próximo e não são seguidoras)
        for (String key : allMessageIds) {
            // Chain heads have a next but nobody points at them. In a loop such as a.next = b with
            // b.next = a, both are followers, so neither is scheduled.
            if (config.contains("auto_messages." + key + ".next") && !followerIds.contains(key)) {
                if (!config.getBoolean("auto_messages." + key + ".enabled", false)) continue;

                // The head's interval is how often the whole chain restarts from the head.
                long interval = config.getLong("auto_messages." + key + ".interval_seconds") * 20L;
                if (interval <= 0) continue;

                plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                    executeSequenceStep(key);
                }, 0L, interval);
            }
        }
    }

    /**
     * Broadcasts one chain entry, then schedules the entry it points to after that entry's own
     * interval_seconds. With head a at 600 seconds and a.next = b with b at 30 seconds, a is
     * broadcast every 600 seconds and b 30 seconds after each. A disabled entry returns before
     * scheduling its successor, so the chain stops there.
     */
    private void executeSequenceStep(String messageId) {
        // Executa a mensagem atual
        FileConfiguration config = plugin.getConfig();

        // Garante que não estamos executando uma mensagem desabilitada no meio da sequência
        if (!config.getBoolean("auto_messages." + messageId + ".enabled", false)) return;

        // Text is read from config on every step rather than captured at schedule time.
        String message = config.getString("auto_messages." + messageId + ".message");
        if (message != null) {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
        }

        // Verifica se há uma próxima mensagem na cadeia
        String nextMessageId = config.getString("auto_messages." + messageId + ".next");
        // The successor id must exist as a key under auto_messages, otherwise the chain ends
        // silently.
        if (nextMessageId != null && config.contains("auto_messages." + nextMessageId)) {
            // For a follower, interval_seconds is a delay after the previous step, not a repeat
            // period.
            long delay = config.getLong("auto_messages." + nextMessageId + ".interval_seconds") * 20L;
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> executeSequenceStep(nextMessageId), delay);
        }
    }


    private void scheduleTitles() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection titlesSection = config.getConfigurationSection("auto_titles");
        if (titlesSection == null) return;

        // Each enabled title entry with a positive interval gets its own repeating timer.
        for (String key : titlesSection.getKeys(false)) {
            if (!config.getBoolean("auto_titles." + key + ".enabled", false)) continue;

            long interval = config.getLong("auto_titles." + key + ".interval_seconds") * 20L;
            if (interval <= 0) continue;

            plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                // Title fields are read on every run; fade timings default to 10, 70 and 20 ticks.
                String title = config.getString("auto_titles." + key + ".title");
                String subtitle = config.getString("auto_titles." + key + ".subtitle");
                int fadeIn = config.getInt("auto_titles." + key + ".fadeIn", 10);
                int stay = config.getInt("auto_titles." + key + ".stay", 70);
                int fadeOut = config.getInt("auto_titles." + key + ".fadeOut", 20);

                String finalTitle = ChatColor.translateAlternateColorCodes('&', title);
                // A missing subtitle becomes an empty string so only the title shows.
                String finalSubtitle = (subtitle != null) ? ChatColor.translateAlternateColorCodes('&', subtitle) : "";

                // Sent only to players online at this moment.
                Bukkit.getOnlinePlayers().forEach(player -> player.sendTitle(finalTitle, finalSubtitle, fadeIn, stay, fadeOut));
            }, 0L, interval);
        }
    }

    /**
     * Cria e agenda as BossBars temporárias que aparecem em intervalos.
     */
    private void scheduleTempBossbars() {
        FileConfiguration config = plugin.getConfig();
        BukkitScheduler scheduler = Bukkit.getScheduler();

        ConfigurationSection tempBossbarSection = config.getConfigurationSection("auto_temporary_bossbars");
        if (tempBossbarSection == null) return;

        for (String key : tempBossbarSection.getKeys(false)) {
            if (!config.getBoolean("auto_temporary_bossbars." + key + ".enabled", false)) continue;

            // interval_seconds 60 means a new bar every 1200 ticks, starting at once.
            long interval = config.getLong("auto_temporary_bossbars." + key + ".interval_seconds") * 20L;
            if (interval <= 0) continue;

            // Agenda a criação da BossBar temporária a cada 'interval'
            scheduler.runTaskTimer(plugin, () -> {
                // Duration, title, colour and style are read again on each run.
                long durationTicks = config.getLong("auto_temporary_bossbars." + key + ".duration_seconds") * 20L;
                String title = config.getString("auto_temporary_bossbars." + key + ".title");
                BarColor color = BarColor.valueOf(config.getString("auto_temporary_bossbars." + key + ".color", "PURPLE"));
                BarStyle style = BarStyle.valueOf(config.getString("auto_temporary_bossbars." + key + ".style", "SOLID"));

                // A missing title or a non-positive duration skips this run without creating a
                // bar.
                if (title == null || durationTicks <= 0) return;

                // Cria a BossBar
                BossBar tempBossBar = Bukkit.createBossBar(ChatColor.translateAlternateColorCodes('&', title), color, style);
                // Only players online at creation see this bar; the join listener does not add
                // anyone to temporary bars.
                Bukkit.getOnlinePlayers().forEach(tempBossBar::addPlayer);

                // Agenda uma tarefa para encolher a barra de progresso e, por fim, removê-la.
                // Esta tarefa roda a cada tick para uma animação suave.
                scheduler.runTaskTimer(plugin, task -> {
                    double progress = tempBossBar.getProgress();
                    if (progress <= 0) {
                        tempBossBar.removeAll(); // Remove a barra quando o progresso chega a zero
                        task.cancel(); // Cancela esta tarefa de animação
                    } else {
                        // Calcula o progresso para que a barra esvazie durante o tempo de duração
                        tempBossBar.setProgress(Math.max(0.0, progress - (1.0 / durationTicks)));
                    }
                }, 1L, 1L); // Roda a cada tick (1/20 de segundo)

            }, 0L, interval);
        }
    }

    /**
     * Reads title, colour, style and progress (defaults BLUE, SOLID, 1.0) and returns a bar with
     * no players; the plugin adds online players and the join listener adds later ones. progress
     * must lie between 0 and 1 for setProgress to accept it.
     */
    public BossBar createPermanentBossBar() {
        FileConfiguration config = plugin.getConfig();
        String title = config.getString("permanent_bossbar.title");
        BarColor color = BarColor.valueOf(config.getString("permanent_bossbar.color", "BLUE"));
        BarStyle style = BarStyle.valueOf(config.getString("permanent_bossbar.style", "SOLID"));
        double progress = config.getDouble("permanent_bossbar.progress", 1.0);

        BossBar bossBar = Bukkit.createBossBar(ChatColor.translateAlternateColorCodes('&', title), color, style);
        bossBar.setProgress(progress);
        return bossBar;
    }
}
