package net.zalvatia.gerenciamento;

import net.zalvatia.gerenciamento.command.GerenciamentoCommand;
import net.zalvatia.gerenciamento.listener.PlayerListener;
import net.zalvatia.gerenciamento.manager.ScheduledBossBarManager;
import net.zalvatia.gerenciamento.scheduler.MessageScheduler;

import org.bukkit.Bukkit;
import org.bukkit.boss.BossBar;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each reload fully rebuilds the plugin: listeners, tasks and bars are torn down and then
 * recreated from the freshly loaded config.
 */
public final class GerenciamentoPlugin extends JavaPlugin {

    private MessageScheduler scheduler;
    private BossBar permanentBossBar;
    private ScheduledBossBarManager scheduledBossBarManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        startupLogic(); // Lógica principal de inicialização

        GerenciamentoCommand commandExecutor = new GerenciamentoCommand(this);
        getCommand("gerenciamento").setExecutor(commandExecutor);
        getCommand("gerenciamento").setTabCompleter(commandExecutor);
    }

    @Override
    public void onDisable() {
        shutdownLogic(); // Lógica principal de desligamento
    }

    /**
     * Recarrega o plugin, garantindo que todas as tasks anteriores sejam removidas
     * antes de iniciar com a nova configuração.
     */
    public void reload() {
        // This must run before reloadConfig so that timers from the old config stop before
        // startupLogic schedules new ones from the new file.
        shutdownLogic(); // Limpa tasks e BossBars
        reloadConfig(); // Recarrega o arquivo config.yml
        startupLogic(); // Reinicia o plugin com a nova config
    }

    private void startupLogic() {
        // Limpa qualquer task agendada anteriormente pelo plugin para evitar duplicatas.
        getServer().getScheduler().cancelTasks(this);

        // The constructor schedules every automatic message, title and temporary bar at once, so
        // it has to come after the cancelTasks call above.
        scheduler = new MessageScheduler(this);

        // Inicializa e verifica a BossBar agendada
        scheduledBossBarManager = new ScheduledBossBarManager(this);
        scheduledBossBarManager.initialize();

        // Lógica da BossBar Permanente
        if (getConfig().getBoolean("permanent_bossbar.enabled")) {
            permanentBossBar = scheduler.createPermanentBossBar();
            // Players who are already online fire no join event, so after an enable or reload they
            // are attached here.
            Bukkit.getOnlinePlayers().forEach(permanentBossBar::addPlayer);
        } else {
            permanentBossBar = null;
        }

        // Registra o listener de jogadores
        getServer().getPluginManager().registerEvents(new PlayerListener(this, permanentBossBar, scheduledBossBarManager), this);
        getLogger().info("Plugin de Gerenciamento ativado com sucesso!");
    }

    private void shutdownLogic() {
        // Garante que todos os listeners e tasks do plugin sejam removidos
        HandlerList.unregisterAll(this);
        getServer().getScheduler().cancelTasks(this);

        // Remove a BossBar permanente
        if (permanentBossBar != null) {
            permanentBossBar.removeAll();
            permanentBossBar = null;
        }

        // Desliga o gerenciador de BossBar agendada
        if (scheduledBossBarManager != null) {
            scheduledBossBarManager.shutdown();
            scheduledBossBarManager = null;
        }
        getLogger().info("Plugin de Gerenciamento desativado com sucesso!");
    }
}
