/*
 * Follows the plug-in through enable, disable and reload on a fresh server in a temporary folder,
 * checking its log lines, the config it writes, and which timers and bars survive.
 */
package net.zalvatia.gerenciamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enableWritesTheBundledConfigAndStartsTheTimers() throws Exception {
        assertTrue(printed().contains("[INFO] [Gerenciamento] Plugin de Gerenciamento ativado com sucesso!"));
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // On first enable the written config.yml must match the bundled resource byte for
            // byte.
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), configOnDisk());
        }
        assertTrue(tick(1).contains("§aVisite nosso site para novidades!"));
    }

    @Test
    void disableTakesTheBarsAndStopsTheTasks() {
        run("join Alice");
        String out = run("stop");
        assertTrue(out.contains("[Alice] bossbar hidden: §bBem-vindo ao servidor!"));
        assertTrue(out.contains("Plugin de Gerenciamento desativado com sucesso!"));
        // 24000 ticks after stop print nothing, so every repeating task was cancelled.
        assertEquals("", tick(20 * 1200));
    }

    @Test
    void reloadReplacesTheTimersBarsAndListenerWithTheEditedOnes() throws Exception {
        run("join Alice");
        edit("permanent_bossbar.title", "Nova barra", "auto_messages.site.message", "Novo site", "auto_messages.site.interval_seconds", 1);
        String out = run("gr reload");
        assertTrue(out.contains("[Alice] bossbar hidden: §bBem-vindo ao servidor!"));
        assertTrue(out.contains("[Alice] bossbar shown: Nova barra (BLUE SOLID 1.0)"));
        assertTrue(out.contains("Gerenciamento plugin reloaded successfully!"));
        out = tick(20 * 10);
        // A one-second interval over 200 ticks gives ten sends, and the old text is gone, so the
        // earlier timer did not survive the reload.
        assertEquals(10, count(out, "[Alice] Novo site"));
        assertFalse(out.contains("Visite nosso site"));
        out = run("join Bob");
        // Exactly one bar for Bob shows that the join handling from before the reload no longer
        // runs alongside the new one.
        assertEquals(1, count(out, "[Bob] bossbar shown"));
        assertTrue(out.contains("[Bob] bossbar shown: Nova barra"));
    }
}
