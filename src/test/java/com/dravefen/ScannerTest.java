/*
 * Checks what each scanner reports as untranslated, with gemmod in mods/ and one sample config for
 * testmod. Each test first sets the target language on the shared config, because the scanners
 * read it at scan time. The tests also compare the results under different targets.
 */
package com.dravefen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravefen.config.ModConfig;
import com.dravefen.scanner.ConfigTomlScanner;
import com.dravefen.scanner.JarLangScanner;
import com.dravefen.scanner.TranslationScanner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under both commands: what each scanner takes as untranslated. The game runs in ru_ru. */
class ScannerTest {

    @BeforeAll
    static void boot() throws Exception {
        // The sample config has a key outside any section, a commented key in [general] and a
        // quoted key with a space.
        GameHarness.boot(Map.of(
                "options.txt", "lang:ru_ru\nresourcePacks:[\"vanilla\"]\n",
                "config/testmod-common.toml", "top_level = 1\n[general]\n# Enable the glowing effect\nenable_glow = true\n"
                        + "\"Max Speed\" = 3\n"));
    }

    private static Set<String> jarKeys(String target) {
        // Changing the target affects every later scan in this JVM, not just this call.
        ModConfig.targetLanguage.set(target);
        return JarLangScanner.scan().stream().map(JarLangScanner.MissingEntry::key).collect(Collectors.toSet());
    }

    @Test
    void jarScanReportsMissingAndNonCjkValuesForZhButTrustsExistingFrenchValues() {
        // For zh_cn, ruby_sword still has its English value and sapphire and gems are absent. For
        // fr_fr, the English ruby_sword value is accepted, so only the missing keys are reported.
        assertEquals(Set.of("item.gemmod.ruby_sword", "item.gemmod.sapphire", "itemGroup.gemmod.gems"), jarKeys("zh_cn"));
        assertEquals(Set.of("block.gemmod.ruby_block", "item.gemmod.sapphire", "itemGroup.gemmod.gems"), jarKeys("fr_fr"));
    }

    @Test
    void configScanBuildsSectionModAndQuotedTextKeys() {
        ModConfig.targetLanguage.set("zh_cn");
        Map<String, String> keys = ConfigTomlScanner.scan().stream().filter(e -> e.modId().equals("testmod"))
                .collect(Collectors.toMap(ConfigTomlScanner.ConfigEntry::fullKey, ConfigTomlScanner.ConfigEntry::englishName));
        // The expected keys: the top-level option goes under the mod id, the commented option
        // takes its comment as the English text, and the quoted key becomes lower case under
        // testmod.config.
        assertEquals(Map.of("testmod.top_level", "Top Level", "general.enable_glow", "Enable the glowing effect",
                "testmod.config.max_speed", "Max Speed"), keys);
    }

    @Test
    void registryScanTakesEnglishNamesAsUntranslatedForCyrillicTarget() {
        ModConfig.targetLanguage.set("ru_ru");
        List<TranslationScanner.UntranslatedEntry> gemmod = TranslationScanner.scan().byMod().get("gemmod");
        // ruby_block has a Russian name in ru_ru; the others fall back to English
        assertEquals(Set.of("item.gemmod.ruby_sword", "item.gemmod.sapphire", "itemGroup.gemmod.gems"),
                gemmod.stream().map(TranslationScanner.UntranslatedEntry::translationKey).collect(Collectors.toSet()));
        assertEquals("Ruby Sword", gemmod.stream().filter(e -> e.registryName().toString().equals("gemmod:ruby_sword"))
                .findFirst().orElseThrow().englishName());
    }
}
