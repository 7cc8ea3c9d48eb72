/*
 * Checks every gr subcommand, run from the console or by a player through "as <name>", with Alice
 * and Bob online in each test. Lines printed for a player start with that player's name in
 * brackets, and colour codes typed with & come back as section signs. The config tests edit or
 * read config.yml on disk around gr reload to see what the plug-in keeps and writes.
 */
package net.zalvatia.gerenciamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @BeforeEach
    void players() {
        // Both joins run before each test, so @a means exactly Alice and Bob, and Carol is always
        // a name that is not online.
        run("join Alice", "join Bob");
    }

    @Test
    void bossbarIsShownToTheTargetAndHiddenAfterTheSeconds() {
        String out = run("gr bossbar Alice 2 red segmented_6 &cAlerta geral");
        // Colour and style typed in lower case are matched to the upper-case names, and the bar
        // starts at full progress.
        assertTrue(out.contains("[Alice] bossbar shown: §cAlerta geral (RED SEGMENTED_6 1.0)"));
        assertTrue(out.contains("BossBar sent to Alice."));
        assertFalse(out.contains("[Bob] bossbar shown: §cAlerta"));
        // Two seconds are 40 ticks: 39 ticks leave the bar up and the fortieth hides it.
        assertFalse(tick(39).contains("hidden: §cAlerta"));
        assertTrue(tick(1).contains("[Alice] bossbar hidden: §cAlerta geral"));
    }

    @Test
    void bossbarRepliesToEachBadInput() {
        // Each bad input gets its own reply, in this order: a missing message, a duration that is
        // not a number, an unknown colour, an unknown style and a player who is not online.
        assertTrue(run("gr bossbar Alice 2 red solid").contains("Usage: /gerenciamento bossbar"));
        assertTrue(run("gr bossbar Alice dois red solid oi").contains("Invalid duration. Please use an integer."));
        assertTrue(run("gr bossbar Alice 2 laranja solid oi").contains("Invalid bossbar color or style."));
        assertTrue(run("gr bossbar Alice 2 red liso oi").contains("Invalid bossbar color or style."));
        assertTrue(run("gr bossbar Carol 2 red solid oi").contains("Player not found."));
    }

    @Test
    void titleTakesTheStoredSubtitleOnce() {
        run("gr subtitle &eBem-vindos");
        String out = run("gr title @a 3 &6Evento");
        assertTrue(out.contains("[Alice] title: §6Evento | §eBem-vindos (10 60 10)"));
        assertTrue(out.contains("[Bob] title: §6Evento | §eBem-vindos (10 60 10)"));
        // The stored subtitle was used up by the previous title, so this one has none; the middle
        // number is the seconds times 20, 3 giving 60 and 1 giving 20.
        assertTrue(run("gr title Bob 1 De novo").contains("[Bob] title: De novo |  (10 20 10)"));
    }

    @Test
    void actionbarRepeatsEverySecondAndANewOneReplacesTheOld() {
        run("gr actionbar Alice 2 &aPrimeira");
        assertEquals(1, count(tick(10), "[Alice] actionbar: §aPrimeira"));
        run("gr actionbar @a 4 Segunda");
        String out = tick(50);
        assertFalse(out.contains("Primeira"));
        // In 50 ticks the newer action bar replaces the older one and is sent three times, which
        // fits one send per second.
        assertEquals(3, count(out, "[Alice] actionbar: Segunda"));
        // Primeira's end has passed; it must not have dropped Segunda, which Terceira now replaces.
        run("gr actionbar Alice 2 Terceira");
        out = tick(60);
        assertFalse(out.contains("[Alice] actionbar: Segunda"));
        // Terceira lasts two seconds, so 60 ticks hold two sends, while Bob keeps Segunda until
        // its four seconds run out.
        assertEquals(2, count(out, "[Alice] actionbar: Terceira"));
        assertEquals(1, count(out, "[Bob] actionbar: Segunda"));
    }

    @Test
    void announceGoesToOnePlayerOrToAll() {
        String out = run("gr announce Bob &lOlá");
        // The message's own &l follows the prefix's white code, giving §f§l before the text.
        assertTrue(out.contains("[Bob] §a§l[Servidor] §f§lOlá"));
        assertFalse(out.contains("[Alice]"));
        out = run("gr announce @a Todos");
        assertTrue(out.contains("[Alice] §a§l[Servidor] §fTodos") && out.contains("[Bob] §a§l[Servidor] §fTodos"));
    }

    @Test
    void tellReachesThatPlayerOnly() {
        String out = run("gr tell Alice segredo aqui");
        assertTrue(out.contains("[Alice] §a§l[Servidor] §fsegredo aqui"));
        assertFalse(out.contains("[Bob]"));
        assertTrue(run("gr tell Carol oi").contains("Player not found."));
    }

    @Test
    void messageIsBroadcastWithThePrefix() {
        String out = run("gr message Manutenção às 20h");
        assertTrue(out.contains("[Alice] §a§l[Servidor] §fManutenção às 20h") && out.contains("[Bob] §a§l[Servidor] §fManutenção às 20h"));
    }

    @Test
    void rulesAreShownToAnyoneWithTheirName() {
        String out = run("as Bob gr rules");
        assertTrue(out.contains("[Bob] §e§l----- [ Regras ] -----"));
        assertTrue(out.contains("[Bob] §f1. Respeite todos os jogadores, Bob."));
        assertTrue(out.contains("[Bob] §e§l--------------------"));
    }

    @Test
    void eventsListOneEventAndReplyToAnUnknownIdOrNoEvents() throws Exception {
        String out = run("as Alice gr events");
        assertTrue(out.contains("[Alice] §e- §bConcurso de Construção (/gr events construcao)"));
        assertTrue(out.contains("[Alice] §e- §cTorneio PvP (/gr events pvp)"));
        assertEquals(out, run("as Alice gr events list"));
        // Event ids are matched without regard to case, so PVP finds pvp.
        out = run("as Alice gr events PVP");
        assertTrue(out.contains("[Alice] §c§l--- Torneio PvP ---") && out.contains("[Alice] §fInscreva-se no spawn."));
        assertTrue(run("as Alice gr events natal").contains("Evento 'natal' não encontrado."));
        edit("events", null);
        run("gr reload");
        assertTrue(run("as Alice gr events").contains("[Alice] §eNenhum evento ativo no momento."));
    }

    @Test
    void configFlipsAnExistingFlagOnDiskAndRefusesAnUnknownPath() throws Exception {
        assertTrue(run("gr config auto_messages site disable").contains("'auto_messages.site.enabled' has been set to false."));
        // The middle word here is arbitrary, yet the test expects permanent_bossbar.enabled on
        // disk to end up false.
        run("gr config permanent_bossbar qualquer disable");
        YamlConfiguration onDisk = YamlConfiguration.loadConfiguration(configFile);
        assertFalse(onDisk.getBoolean("auto_messages.site.enabled", true));
        assertFalse(onDisk.getBoolean("permanent_bossbar.enabled", true));
        String before = configOnDisk();
        assertTrue(run("gr config auto_messages sitee enable").contains("Path not found: auto_messages.sitee.enabled"));
        assertEquals(before, configOnDisk());
    }

    @Test
    void updateconfigAddsMissingKeysAndKeepsEditedValues() throws Exception {
        // One value is edited and one key removed; updateconfig must keep the edit and restore the
        // removed key from the bundled default.
        edit("announce.prefix", "[Editado] ", "rules_command.footer", null);
        run("gr reload");
        assertTrue(run("gr updateconfig").contains("config.yml updated successfully!"));
        YamlConfiguration onDisk = YamlConfiguration.loadConfiguration(configFile);
        assertEquals("[Editado] ", onDisk.getString("announce.prefix"));
        assertEquals("&e&l--------------------", onDisk.getString("rules_command.footer"));
    }

    @Test
    void tabCompletesSubcommandsTargetsColoursStylesEventsAndConfig() {
        // Completions come back sorted, and a trailing space asks for the next word from scratch.
        assertEquals("completions: actionbar announce bossbar config events message reload rules subtitle tell title updateconfig\n", run("tab gr "));
        assertEquals("completions: @a Alice Bob\n", run("tab gr bossbar "));
        // The typed prefix p matches the upper-case colour names regardless of case; a leading
        // slash also works, as the next line shows.
        assertEquals("completions: PINK PURPLE\n", run("tab gr bossbar @a 5 p"));
        assertEquals("completions: SEGMENTED_10 SEGMENTED_12 SEGMENTED_20 SEGMENTED_6\n", run("tab /gr bossbar @a 5 red seg"));
        assertEquals("completions: Alice Bob\n", run("tab gr tell "));
        assertEquals("completions: construcao list pvp\n", run("tab gr events "));
        assertEquals("completions: auto_messages auto_temporary_bossbars auto_titles\n", run("tab gr config auto"));
        assertEquals("completions: dica_1 dica_2 dica_3 site\n", run("tab gr config auto_messages "));
        assertEquals("completions: disable enable\n", run("tab gr config auto_messages site "));
    }

    @Test
    void playerWithoutOpIsRefusedAndOfferedOnlyRulesAndEvents() {
        // Every operator-only subcommand is tried by non-op Alice, and the subcommand is passed as
        // the failure message to show which one failed.
        for (String subcommand : List.of("reload", "bossbar @a 1 red solid x", "title @a 1 x", "subtitle x", "actionbar @a 1 x",
                "announce @a x", "tell Bob x", "message x", "config auto_messages site disable", "updateconfig")) {
            assertTrue(run("as Alice gr " + subcommand).contains("[Alice] §cYou do not have permission to use this command."), subcommand);
        }
        // A player without op is offered only the two open subcommands, and nothing after an
        // operator-only one.
        assertEquals(List.of("events", "rules"), server.tabComplete(Bukkit.getPlayer("Alice"), "gr "));
        assertEquals(List.of(), server.tabComplete(Bukkit.getPlayer("Alice"), "gr bossbar "));
        run("op Alice");
        assertTrue(run("as Alice gr message oi").contains("[Alice] §aMessage sent to all players."));
    }

    @Test
    void noSubcommandAndAnUnknownOneGetTheirReplies() {
        assertTrue(run("gr").contains("Usage: /gerenciamento <subcommand>"));
        // The full command name, with a leading slash, reaches the same command as gr.
        assertTrue(run("/gerenciamento voar").contains("Unknown subcommand."));
    }
}
