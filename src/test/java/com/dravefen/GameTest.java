package com.dravefen;

import static com.dravefen.GameHarness.chat;
import static com.dravefen.GameHarness.chatHas;
import static com.dravefen.GameHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravefen.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mod load, config, cache at start, key bindings, auto scan on join and the overlay, as the launcher joins them. */
class GameTest {

    @BeforeAll
    static void boot() throws Exception {
        GameHarness.boot(Map.of(
                "config/dravefen-common.toml", "[dravefen]\ntarget_language = \"ja_jp\"\nbatch_size = 99\nauto_scan_on_join = true\n",
                "config/dravefen/translations_cache.json", "{\"item.gemmod.ruby_sword\": \"ルビーの剣\"}"));
    }

    @Test
    void modLoadWritesBothConfigsAndReadsEditedValues() throws Exception {
        String common = Files.readString(Path.of("config/dravefen-common.toml"));
        String client = Files.readString(Path.of("config/dravefen-client.toml"));
        assertTrue(common.contains("[dravefen]") && common.contains("api_key = \"\"") && common.contains("max_retries = 3"), common);
        assertTrue(client.contains("[dravefen]") && client.contains("scan_enchantments = true"), client);
        assertEquals("ja_jp", ModConfig.targetLanguage.get());
        // Out of its 1-50 range, so it is reset to the default and written back
        assertEquals(20, ModConfig.batchSize.get());
        assertTrue(common.contains("batch_size = 20"), common);
    }

    @Test
    void cachedTranslationsAreInjectedAtStart() {
        assertEquals("ルビーの剣", I18n.m_118938_("item.gemmod.ruby_sword"));
        assertEquals("Sapphire", I18n.m_118938_("item.gemmod.sapphire"));
    }

    @Test
    void keysAreIgnoredWithoutPlayerAndAutoScanFollowsTheConfig() throws Exception {
        Main.type("K");
        Main.tick();
        assertEquals(TranslationProgress.Status.IDLE, TranslationProgress.get().getStatus());

        Main.type("join");
        tickUntil(() -> chatHas("Scan for ja_jp"));
        // The cached Japanese name counts as translated
        assertTrue(chatHas("gemmod: 3 names, 4 lang keys"), chat().toString());

        ModConfig.autoScanOnJoin.set(false);
        Main.type("join");
        for (int i = 0; i < 5; i++) Main.tick();
        assertTrue(chat().isEmpty(), chat().toString());

        // The K pressed before join must not turn this scan into a translate run
        Main.type("Ctrl+K");
        tickUntil(() -> chatHas("Scan for ja_jp"));
        assertEquals(TranslationProgress.Status.IDLE, TranslationProgress.get().getStatus());

        // K translates; with no api_key it stops before any request
        Main.type("K");
        assertTrue(TranslationProgress.get().isError());
        tickUntil(() -> chatHas("set api_key"));
    }

    @Test
    void overlayDrawsWhileRunningAndResetsFourSecondsAfterDone() throws Exception {
        TranslationProgress progress = TranslationProgress.get();
        progress.startScanning(1);
        Main.tick();
        // The box is 280 wide, centred, from y = 30; its background is 0xFF1A1A2E
        int boxLeft = (427 - 280) / 2;
        assertEquals(0xFF1A1A2E, Main.frame().getRGB(boxLeft + 200, 60));
        progress.onDone();
        Main.tick();
        assertEquals(0xFF1A1A2E, Main.frame().getRGB(boxLeft + 200, 60));
        Thread.sleep(4100);
        Main.tick();
        assertEquals(TranslationProgress.Status.IDLE, progress.getStatus());
        Main.tick();
        assertFalse(Main.frame().getRGB(boxLeft + 200, 60) == 0xFF1A1A2E);
    }
}
