/*
 * Advances the server scheduler by whole ticks, at 20 per second, and checks the timed chat,
 * titles and bars printed in between. Settings other than the bundled ones are written to
 * config.yml with edit and take effect only after gr reload.
 */
package net.zalvatia.gerenciamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class AutomaticTest extends ServerTest {

    @Test
    void simpleMessageIsBroadcastEveryInterval() {
        // Twelve thousand and one ticks cover the send on the first tick and the repeat 600
        // seconds later, so exactly two copies are expected.
        assertEquals(2, count(tick(20 * 600 + 1), "§aVisite nosso site para novidades!"));
    }

    @Test
    void chainRunsItsStepsOneAfterAnotherFromTheHeadOnly() {
        String out = tick(1);
        assertTrue(out.contains("§eDica: use /gr rules para ver as regras."));
        assertFalse(out.contains("Dica: use /gr events"));
        assertTrue(tick(200).contains("§eDica: use /gr events para ver os eventos."));
        assertTrue(tick(200).contains("§eBom jogo!"));
        // After the 1 + 200 + 200 ticks already run, this brings the total to 18000, and no step
        // of the chain may run in that stretch.
        out = tick(20 * 900 - 401);
        assertFalse(out.contains("Dica") || out.contains("Bom jogo"));
        // Tick 18001 is 900 seconds after the head first ran at tick 1, so the chain starts over
        // from the head.
        assertTrue(tick(1).contains("§eDica: use /gr rules para ver as regras."));
    }

    @Test
    void disabledStepEndsTheChain() throws Exception {
        // With the middle step disabled, a minute of ticks still runs the first step but neither
        // of the later ones.
        edit("auto_messages.dica_2.enabled", false);
        run("gr reload");
        String out = tick(20 * 60);
        assertTrue(out.contains("Dica: use /gr rules"));
        assertFalse(out.contains("Dica: use /gr events") || out.contains("Bom jogo!"));
    }

    @Test
    void titlesGoToEveryoneOnlineEveryInterval() throws Exception {
        run("join Alice", "join Bob");
        // 36001 ticks span the send at the start and the one 1800 seconds later, so each online
        // player gets the title twice.
        String out = tick(20 * 1800 + 1);
        assertEquals(2, count(out, "[Alice] title: §6§lBem-vindo! | §eDivirta-se no servidor (10 70 20)"));
        assertEquals(2, count(out, "[Bob] title: §6§lBem-vindo! | §eDivirta-se no servidor (10 70 20)"));
        edit("auto_titles.aviso.enabled", true, "auto_titles.aviso.interval_seconds", 60, "auto_titles.aviso.title", "&cAviso");
        run("gr reload");
        assertTrue(tick(1).contains("[Alice] title: §cAviso |  (10 70 20)"));
    }

    @Test
    void temporaryBarIsShownEveryIntervalAndHiddenOnceDrained() {
        run("join Alice");
        assertTrue(tick(1).contains("[Alice] bossbar shown: §dVote no servidor e ganhe recompensas! (PINK SOLID 1.0)"));
        assertFalse(tick(20 * 30 - 5).contains("bossbar hidden: §dVote"));
        // The bar shown on tick 1 is still up at tick 596 and gone by tick 606, so it hides at
        // about 30 seconds, or 600 ticks.
        assertTrue(tick(10).contains("[Alice] bossbar hidden: §dVote no servidor e ganhe recompensas!"));
        assertTrue(tick(20 * 1200).contains("[Alice] bossbar shown: §dVote"));
    }

    @Test
    void permanentBarIsShownOnJoinAndReloadAndRemovedOnQuit() throws Exception {
        assertTrue(run("join Alice").contains("[Alice] bossbar shown: §bBem-vindo ao servidor! (BLUE SOLID 1.0)"));
        edit("permanent_bossbar.progress", 0.5);
        assertTrue(run("gr reload").contains("[Alice] bossbar shown: §bBem-vindo ao servidor! (BLUE SOLID 0.5)"));
        assertTrue(run("quit Alice").contains("[Alice] bossbar hidden: §bBem-vindo ao servidor!"));
    }

    @Test
    void scheduledBarIsShownOnlyInsideItsWindow() throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime now = LocalDateTime.now();
        run("join Alice");
        // The window opens an hour from now, so two seconds of ticks must show nothing; the dates
        // are written to the minute.
        edit("scheduled_bossbar.start_date", now.plusHours(1).format(format), "scheduled_bossbar.end_date", now.plusHours(2).format(format));
        run("gr reload");
        assertFalse(tick(40).contains("Evento de Natal"));
        edit("scheduled_bossbar.start_date", now.minusHours(1).format(format));
        run("gr reload");
        assertTrue(tick(1).contains("[Alice] bossbar shown: §c§lEvento de Natal! (RED SEGMENTED_10 1.0)"));
        assertTrue(run("join Bob").contains("[Bob] bossbar shown: §c§lEvento de Natal!"));
    }

    @Test
    void firstJoinMessagesComeTwoSecondsApartOnTheFirstJoinOnly() {
        run("join Alice");
        String out = tick(40);
        assertTrue(out.contains("[Alice] §aBem-vindo, Alice!"));
        assertFalse(out.contains("Use /gr rules"));
        assertTrue(tick(40).contains("[Alice] §eUse /gr rules para ver as regras."));
        // Alice has joined before, so rejoining must bring no first-join message even after ten
        // seconds.
        run("quit Alice", "join Alice");
        assertFalse(tick(200).contains("Bem-vindo, Alice!"));
    }
}
