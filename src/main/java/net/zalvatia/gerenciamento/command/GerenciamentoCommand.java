package net.zalvatia.gerenciamento.command;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.zalvatia.gerenciamento.GerenciamentoPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.StringUtil;

/**
 * Handles the /gerenciamento command and its tab completion: the first argument picks a private
 * handler, and each handler checks its own permission (except rules and events), checks the
 * argument count, then sends chat messages, titles, action bars or boss bars, or edits the plugin
 * config. One instance keeps the running action-bar tasks and the pending subtitle between calls.
 */
public class GerenciamentoCommand implements CommandExecutor, TabCompleter {

    private final GerenciamentoPlugin plugin;
    /**
     * Maps a player's UUID to the repeating task that keeps re-sending that player's current
     * action bar. Starting a new action bar cancels the task stored here before storing the new
     * one, so a player has at most one repeat from this class running at a time. The delayed
     * cleanup removes an entry only if it still holds its own task.
     */
    private final Map<UUID, BukkitTask> actionBarTasks = new ConcurrentHashMap<>();
    /**
     * Filled by the subtitle subcommand and read, then cleared, by the next title subcommand. It
     * is one field on the command object, so a subtitle set by one sender is used by whoever runs
     * title next.
     */
    private String storedSubtitle = null;

    private static final List<String> SUBCOMMANDS = Arrays.asList(
        "reload", "bossbar", "title", "subtitle", "actionbar", "announce", "tell", "message", "rules", "events", "updateconfig", "config"
    );

    public GerenciamentoCommand(GerenciamentoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Picks the handler from the first argument and always returns true, so Bukkit never falls
     * back to the usage text registered for the command; each handler prints its own usage and
     * errors.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento <subcommand>");
            return true;
        }

        // Lowercased so that input such as "ReLoad" still reaches the "reload" case; the later
        // arguments keep their case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload": handleReload(sender); break;
            case "bossbar": handleBossBar(sender, args); break;
            case "title": handleTitle(sender, args); break;
            case "subtitle": handleSubtitle(sender, args); break;
            case "actionbar": handleActionBar(sender, args); break;
            case "announce": handleAnnounce(sender, args); break;
            case "tell": handleTell(sender, args); break;
            case "rules": handleRules(sender); break;
            case "events": handleEvents(sender, args); break;
            case "message": handleMessage(sender, args); break;
            case "config": handleConfig(sender, args); break;
            case "updateconfig": handleUpdateConfig(sender); break;
            // Any word not listed above, including "subtitle" misspelled, lands here and nothing
            // runs.
            default:
                sender.sendMessage(ChatColor.RED + "Unknown subcommand.");
                break;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("rules");
            suggestions.add("events");

            if (sender.hasPermission("gerenciamento.reload")) suggestions.add("reload");
            if (sender.hasPermission("gerenciamento.bossbar")) suggestions.add("bossbar");
            if (sender.hasPermission("gerenciamento.title")) suggestions.add("title");
            if (sender.hasPermission("gerenciamento.subtitle")) suggestions.add("subtitle");
            if (sender.hasPermission("gerenciamento.actionbar")) suggestions.add("actionbar");
            if (sender.hasPermission("gerenciamento.announce")) suggestions.add("announce");
            if (sender.hasPermission("gerenciamento.tell")) suggestions.add("tell");
            if (sender.hasPermission("gerenciamento.message")) suggestions.add("message");
            if (sender.hasPermission("gerenciamento.updateconfig")) suggestions.add("updateconfig");
            if (sender.hasPermission("gerenciamento.config")) suggestions.add("config");

            // Keeps only the suggestions that start with what has been typed, ignoring case; for
            // example "b" leaves "bossbar" if the sender may use it.
            StringUtil.copyPartialMatches(args[0], suggestions, completions);
        }
        else if (args.length > 1) {
            String subCommand = args[0].toLowerCase();
            switch (subCommand) {
                case "bossbar":
                    if (!sender.hasPermission("gerenciamento.bossbar")) return Collections.emptyList();
                    if (args.length == 2) {
                        // Online player names plus the "@a" selector, which the handlers read as
                        // "every online player".
                        List<String> playerNames = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                        playerNames.add("@a");
                        StringUtil.copyPartialMatches(args[1], playerNames, completions);
                    } else if (args.length == 3) completions.add("<seconds>");
                     else if (args.length == 4) {
                        // Offers the enum constant names in upper case; handleBossBar upper-cases
                        // the input, so a lower-case color typed by hand also works.
                        List<String> colors = Arrays.stream(BarColor.values()).map(Enum::toString).collect(Collectors.toList());
                        StringUtil.copyPartialMatches(args[3], colors, completions);
                    } else if (args.length == 5) {
                        List<String> styles = Arrays.stream(BarStyle.values()).map(Enum::toString).collect(Collectors.toList());
                        StringUtil.copyPartialMatches(args[4], styles, completions);
                    } else if (args.length == 6) completions.add("<message>");
                    break;
                case "title":
                case "actionbar":
                    // The permission node is built from the subcommand, giving gerenciamento.title
                    // or gerenciamento.actionbar.
                    if (!sender.hasPermission("gerenciamento." + subCommand)) return Collections.emptyList();
                    if (args.length == 2) {
                        List<String> playerNames = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                        playerNames.add("@a");
                        StringUtil.copyPartialMatches(args[1], playerNames, completions);
                    } else if (args.length == 3) completions.add("<seconds>");
                     else if (args.length == 4) completions.add(subCommand.equals("title") ? "<title>" : "<message>");
                    break;
                case "announce":
                    if (!sender.hasPermission("gerenciamento.announce")) return Collections.emptyList();
                    if (args.length == 2) {
                        List<String> playerNames = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                        playerNames.add("@a");
                        StringUtil.copyPartialMatches(args[1], playerNames, completions);
                    } else if (args.length == 3) completions.add("<message>");
                    break;
                case "tell":
                    if (!sender.hasPermission("gerenciamento.tell")) return Collections.emptyList();
                    if (args.length == 2) {
                        List<String> playerNames = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                        // Unlike the other targets, tell gets no "@a" entry because handleTell
                        // sends only to one named player.
                        StringUtil.copyPartialMatches(args[1], playerNames, completions);
                    } else if (args.length == 3) completions.add("<message>");
                    break;
                case "message":
                case "subtitle":
                    if (!sender.hasPermission("gerenciamento." + subCommand)) return Collections.emptyList();
                    // message and subtitle take only free text, so only the second word gets a
                    // hint.
                    if (args.length == 2) completions.add(subCommand.equals("subtitle") ? "<subtitle>" : "<message>");
                    break;
                case "events":
                    if (args.length == 2) {
                        List<String> eventCommands = new ArrayList<>();
                        eventCommands.add("list");
                        // The event ids come from the live config each time, so new events appear
                        // after a reload without any other change here.
                        ConfigurationSection eventsSection = plugin.getConfig().getConfigurationSection("events");
                        if (eventsSection != null) eventCommands.addAll(eventsSection.getKeys(false));
                        StringUtil.copyPartialMatches(args[1], eventCommands, completions);
                    }
                    break;
                case "config":
                    if (!sender.hasPermission("gerenciamento.config")) return Collections.emptyList();
                    if (args.length == 2) {
                        // Only these section names are offered, but handleConfig accepts any
                        // section name that leads to an existing path.
                        List<String> sections = Arrays.asList("auto_messages", "auto_titles", "auto_temporary_bossbars", "permanent_bossbar", "scheduled_bossbar", "first_join_messages");
                        StringUtil.copyPartialMatches(args[1], sections, completions);
                    } else if (args.length == 3) {
                        // The third word lists the keys of the section named in the second word;
                        // an unknown section gives no suggestions.
                        ConfigurationSection section = plugin.getConfig().getConfigurationSection(args[1]);
                        if (section != null) {
                            List<String> ids = new ArrayList<>(section.getKeys(false));
                            StringUtil.copyPartialMatches(args[2], ids, completions);
                        }
                    } else if (args.length == 4) {
                        StringUtil.copyPartialMatches(args[3], Arrays.asList("enable", "disable"), completions);
                    }
                    break;
            }
        }

        // The early returns with an empty list skip this sort; every other path, including an
        // empty result, is sorted.
        Collections.sort(completions);
        return completions;
    }

    /**
     * Shows event info from the "events" config section; there is no permission check here. With
     * no second argument, or with "list", it prints every event id; otherwise it prints one
     * event's title and lines.
     */
    private void handleEvents(CommandSender sender, String[] args) {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection eventsSection = config.getConfigurationSection("events");

        // A missing section and an empty section give the same message, so the steps below can
        // assume at least one key.
        if (eventsSection == null || eventsSection.getKeys(false).isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "Nenhum evento ativo no momento.");
            return;
        }

        if (args.length < 2 || args[1].equalsIgnoreCase("list")) {
            sender.sendMessage(ChatColor.GOLD + "--- Eventos Ativos ---");
            for (String eventId : eventsSection.getKeys(false)) {
                // display_name is optional; without it the raw id is shown in the list.
                String displayName = config.getString("events." + eventId + ".display_name", eventId);
                // Each entry also shows the exact command that opens that event, built with the
                // /gr alias and the id as it appears in the config.
                sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.translateAlternateColorCodes('&', displayName) + " (/gr events " + eventId + ")");
            }
            return;
        }

        // Matched against the config's keys ignoring case; an unknown id is reported lowercased.
        String eventId = eventsSection.getKeys(false).stream().filter(args[1]::equalsIgnoreCase).findFirst().orElse(args[1].toLowerCase());
        // Needed because the lookup above falls back to the typed id when no key matches, and that
        // id may not exist in the section.
        if (!eventsSection.contains(eventId)) {
            sender.sendMessage(ChatColor.RED + "Evento '" + eventId + "' não encontrado. Use /gr events list para ver os eventos ativos.");
            return;
        }

        String path = "events." + eventId;
        // title may be absent and is then skipped; a missing lines list comes back from
        // getStringList as an empty list, so the loop simply does nothing.
        String title = config.getString(path + ".title");
        List<String> lines = config.getStringList(path + ".lines");

        if (title != null) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', title));
        }
        for (String line : lines) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
        }
    }

    /**
     * Sets one boolean "enabled" flag in the config and saves the file. For example "config
     * auto_messages welcome disable" writes false at auto_messages.welcome.enabled, while "config
     * permanent_bossbar x enable" writes true at permanent_bossbar.enabled.
     */
    private void handleConfig(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.config")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }

        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento config <section> <id> <enable|disable>");
            return;
        }

        String section = args[1];
        String id = args[2];
        String state = args[3];

        // The state word is checked ignoring case, so "ENABLE" and "Disable" are accepted.
        if (!state.equalsIgnoreCase("enable") && !state.equalsIgnoreCase("disable")) {
            sender.sendMessage(ChatColor.RED + "Invalid state. Use 'enable' or 'disable'.");
            return;
        }

        FileConfiguration config = plugin.getConfig();
        String path = section + "." + id + ".enabled";

        // These sections have a single toggle, so the id is ignored
        if (section.equalsIgnoreCase("permanent_bossbar") || section.equalsIgnoreCase("scheduled_bossbar") || section.equalsIgnoreCase("first_join_messages")) {
            path = section + ".enabled";
        }

        // Only an existing key may be changed, so a misspelled section or id can never add a new
        // entry to the config.
        if (!config.contains(path)) {
            sender.sendMessage(ChatColor.RED + "Invalid config path or ID. Path not found: " + path);
            return;
        }

        boolean newState = state.equalsIgnoreCase("enable");
        config.set(path, newState);
        // Writes the file right away; features that read the config keep their old state until
        // reload, which is why the next message asks for it.
        plugin.saveConfig();

        sender.sendMessage(ChatColor.GREEN + "Configuration for '" + path + "' has been set to " + newState + ".");
        sender.sendMessage(ChatColor.GOLD + "Use /gerenciamento reload to apply the changes.");
    }

    /**
     * Prints the rules title, lines and footer from rules_command, using the built-in title and
     * footer when those keys are missing. Each line has {player} replaced by the sender's name,
     * which for the console is its own sender name.
     */
    private void handleRules(CommandSender sender) {
        FileConfiguration config = plugin.getConfig();
        String title = config.getString("rules_command.title", "&e&l----- [ Rules ] -----");
        List<String> lines = config.getStringList("rules_command.lines");
        String footer = config.getString("rules_command.footer", "&e&l--------------------");

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', title.replace("{player}", sender.getName())));
        for (String line : lines) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line.replace("{player}", sender.getName())));
        }
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', footer.replace("{player}", sender.getName())));
    }

    /**
     * Broadcasts free text with the same announce.prefix that announce and tell use. For example
     * "message Hello &cworld" sends the prefix, then "Hello " and a red "world".
     */
    private void handleMessage(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.message")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento message <message>");
            return;
        }

        // The prefix is read from the config on every call, so a changed prefix takes effect
        // without recreating this command.
        String prefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("announce.prefix", "&a&l[Server] &f"));
        // Every word after the subcommand is rejoined with single spaces, so repeated spaces in
        // the typed input are lost.
        String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        String finalMessage = prefix + ChatColor.translateAlternateColorCodes('&', message);
        Bukkit.broadcastMessage(finalMessage);
        sender.sendMessage(ChatColor.GREEN + "Message sent to all players.");
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("gerenciamento.reload")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        // How the reload is done, and what it restarts, is left to the plugin class.
        plugin.reload();
        sender.sendMessage(ChatColor.GREEN + "Gerenciamento plugin reloaded successfully!");
    }

    /**
     * Shows a temporary boss bar to one player or to everyone online and removes it after the
     * given number of seconds. Arguments in order are target, seconds, color, style, then the
     * message words.
     */
    private void handleBossBar(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.bossbar")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        if (args.length < 6) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento bossbar <target/@a> <seconds> <color> <style> <message>");
            return;
        }
        String targetName = args[1];
        int seconds;
        BarColor color;
        BarStyle style;

        // NumberFormatException extends IllegalArgumentException, so it must be caught first: a
        // bad duration gives the duration message, while an unknown color or style name reaches
        // the second catch.
        try {
            seconds = Integer.parseInt(args[2]);
            color = BarColor.valueOf(args[3].toUpperCase());
            style = BarStyle.valueOf(args[4].toUpperCase());
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid duration. Please use an integer.");
            return;
        } catch (IllegalArgumentException e) {
            sender.sendMessage(ChatColor.RED + "Invalid bossbar color or style. Check the options with tab complete.");
            return;
        }

        // The message starts at the sixth word, so "bossbar @a 10 red solid Server restart" gives
        // the title "Server restart".
        String message = String.join(" ", Arrays.copyOfRange(args, 5, args.length));

        // The bar is created before the target is resolved; if the player is not found it is
        // simply dropped without being shown.
        BossBar tempBossBar = Bukkit.createBossBar(
                ChatColor.translateAlternateColorCodes('&', message),
                color,
                style
        );

        if (targetName.equalsIgnoreCase("@a")) {
            // Only players online at this moment are added; anyone who joins later does not see
            // this bar.
            Bukkit.getOnlinePlayers().forEach(tempBossBar::addPlayer);
            sender.sendMessage(ChatColor.GREEN + "BossBar sent to all players.");
        } else {
            Player target = Bukkit.getPlayer(targetName);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found.");
                return;
            }
            tempBossBar.addPlayer(target);
            sender.sendMessage(ChatColor.GREEN + "BossBar sent to " + target.getName() + ".");
        }

        // Seconds are turned into ticks at 20 per second, so 15 seconds gives a delay of 300
        // ticks; the long literal makes the multiplication use long arithmetic.
        Bukkit.getScheduler().runTaskLater(plugin, tempBossBar::removeAll, seconds * 20L);
    }

    /**
     * Stores the subtitle for the next title call instead of sending anything. Setting it again
     * before a title replaces the earlier text.
     */
    private void handleSubtitle(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.subtitle")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento subtitle <message>");
            return;
        }

        String subtitleMessage = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        storedSubtitle = ChatColor.translateAlternateColorCodes('&', subtitleMessage);
        sender.sendMessage(ChatColor.GREEN + "Subtitle set to: " + storedSubtitle);
    }

    /**
     * Sends a title to one player or to all online players, with the pending subtitle under it if
     * one was set. The arguments are target, seconds, then the title words.
     */
    private void handleTitle(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.title")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento title <target/@a> <seconds> <title>");
            sender.sendMessage(ChatColor.GRAY + "Use /gerenciamento subtitle <message> to set a subtitle first.");
            return;
        }
        String targetName = args[1];
        int seconds;
        try {
            seconds = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid duration. Please use an integer.");
            return;
        }
        String titleMessage = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        String title = ChatColor.translateAlternateColorCodes('&', titleMessage);
        // With no pending subtitle an empty string is sent, so the title appears alone.
        String subtitle = (storedSubtitle != null) ? storedSubtitle : "";

        if (targetName.equalsIgnoreCase("@a")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Fade-in and fade-out are fixed at 10 ticks each and the stay time is seconds
                // times 20 ticks; 5 seconds gives 100 ticks of stay, about 6 seconds on screen in
                // all.
                player.sendTitle(title, subtitle, 10, seconds * 20, 10);
            }
            sender.sendMessage(ChatColor.GREEN + "Title sent to all players.");
        } else {
            Player target = Bukkit.getPlayer(targetName);
            if (target != null) {
                target.sendTitle(title, subtitle, 10, seconds * 20, 10);
                sender.sendMessage(ChatColor.GREEN + "Title sent to " + target.getName() + ".");
            } else {
                sender.sendMessage(ChatColor.RED + "Player not found.");
            }
        }
        // The stored subtitle is used only once
        storedSubtitle = null;
    }

    /**
     * Shows an action bar to one player or to all players online and keeps it on screen by sending
     * it again every 20 ticks (once a second), starting at once. A second delayed task stops the
     * repeat after the given seconds. Starting a new action bar for a player cancels their earlier
     * repeat.
     */
    private void handleActionBar(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.actionbar")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento actionbar <target/@a> <seconds> <message>");
            return;
        }
        String targetName = args[1];
        int seconds;
        try {
            seconds = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid duration. Please use an integer.");
            return;
        }
        String message = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        String formattedMessage = ChatColor.translateAlternateColorCodes('&', message);

        if (targetName.equalsIgnoreCase("@a")) {
            Bukkit.getOnlinePlayers().forEach(player -> {
                // An older action bar still running for this player is stopped first, so two
                // messages do not alternate on screen.
                if (actionBarTasks.containsKey(player.getUniqueId())) {
                    actionBarTasks.get(player.getUniqueId()).cancel();
                }
                // The lambda keeps this Player object and this message; the repeat sends them
                // until it is cancelled.
                BukkitTask playerTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                    player.sendActionBar(formattedMessage);
                }, 0L, 20L);
                // This replaces any earlier entry, which is why the cleanup below has to check
                // which task it removes.
                actionBarTasks.put(player.getUniqueId(), playerTask);
                // After seconds * 20 ticks this stops the repeat and drops the player's map entry,
                // unless a newer action bar has taken it.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    playerTask.cancel();
                    // The two-argument remove drops the entry only while it still maps to this
                    // exact task, so an older timer that fires late cannot remove a newer action
                    // bar's entry.
                    actionBarTasks.remove(player.getUniqueId(), playerTask);
                }, seconds * 20L);
            });
            sender.sendMessage(ChatColor.GREEN + "Action Bar sent to all players.");
        } else {
            Player target = Bukkit.getPlayer(targetName);
            if (target != null) {
                // Same steps as the @a branch, applied to the one named player.
                if (actionBarTasks.containsKey(target.getUniqueId())) {
                    actionBarTasks.get(target.getUniqueId()).cancel();
                }
                BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                    target.sendActionBar(formattedMessage);
                }, 0L, 20L);
                actionBarTasks.put(target.getUniqueId(), task);
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    task.cancel();
                    // As above, only this task's own entry is removed, leaving a newer action
                    // bar's entry in place.
                    actionBarTasks.remove(target.getUniqueId(), task);
                }, seconds * 20L);
                sender.sendMessage(ChatColor.GREEN + "Action Bar sent to " + target.getName() + ".");
            } else {
                sender.sendMessage(ChatColor.RED + "Player not found.");
            }
        }
    }

    /**
     * Sends a prefixed message either to everyone, through a server broadcast, or to one named
     * player. The message words start at the third argument.
     */
    private void handleAnnounce(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.announce")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento announce <target/@a> <message>");
            return;
        }

        String prefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("announce.prefix", "&a&l[Server] &f"));
        String targetName = args[1];
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        String finalMessage = prefix + ChatColor.translateAlternateColorCodes('&', message);

        if (targetName.equalsIgnoreCase("@a")) {
            // The @a selector is compared ignoring case, so "@A" also broadcasts.
            Bukkit.broadcastMessage(finalMessage);
            sender.sendMessage(ChatColor.GREEN + "Announcement sent to all players.");
        } else {
            Player target = Bukkit.getPlayer(targetName);
            if (target != null) {
                target.sendMessage(finalMessage);
                sender.sendMessage(ChatColor.GREEN + "Announcement sent to " + target.getName() + ".");
            } else {
                sender.sendMessage(ChatColor.RED + "Player not found.");
            }
        }
    }

    private void handleTell(CommandSender sender, String[] args) {
        if (!sender.hasPermission("gerenciamento.tell")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /gerenciamento tell <target> <message>");
            return;
        }

        String prefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("announce.prefix", "&a&l[Server] &f"));
        String targetName = args[1];
        Player target = Bukkit.getPlayer(targetName);

        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return;
        }

        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        String finalMessage = prefix + ChatColor.translateAlternateColorCodes('&', message);

        target.sendMessage(finalMessage);
        sender.sendMessage(ChatColor.GREEN + "Private message sent to " + target.getName() + ".");
    }
    
    /**
     * Merges any keys that are missing from the config with the config.yml bundled in the plugin
     * jar. The bundled file becomes the set of defaults, and copyDefaults makes saveConfig write
     * those defaults where the live config has no value, leaving keys it already has unchanged.
     * Saving rewrites the file from memory, which is why comments are lost.
     */
    private void handleUpdateConfig(CommandSender sender) {
        if (!sender.hasPermission("gerenciamento.updateconfig")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }

        try {
            sender.sendMessage(ChatColor.YELLOW + "Starting config.yml update...");
            // getResource returns null when the jar has no config.yml, which is handled by the
            // else branch below.
            InputStream defaultConfigStream = plugin.getResource("config.yml");
            if (defaultConfigStream != null) {
                YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defaultConfigStream));
                plugin.getConfig().setDefaults(defaultConfig);
                plugin.getConfig().options().copyDefaults(true);
                plugin.saveConfig();
                
                sender.sendMessage(ChatColor.GREEN + "config.yml updated successfully!");
                sender.sendMessage(ChatColor.GRAY + "New options have been added without deleting old ones.");
                sender.sendMessage(ChatColor.GOLD + "Use /gerenciamento reload to apply the changes.");
                sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "WARNING: " + ChatColor.RED + "Comments in the config.yml file have been removed. This is normal for this process.");
            } else {
                sender.sendMessage(ChatColor.RED + "Error: Could not find the default config.yml inside the plugin.");
            }
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "An error occurred while updating the configuration. Please check the console.");
            e.printStackTrace();
        }
    }
}
