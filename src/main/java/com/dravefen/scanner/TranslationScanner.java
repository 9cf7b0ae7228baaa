/*
 * Finds registered content outside the "minecraft" namespace whose translation key has no usable
 * text in the current language, and groups it by namespace. scan refreshes the cached
 * target-language script, then runs each pass that ModConfig enables, and every pass appends into
 * one shared map. Each pass reads a key and tests it with isUntranslated, then resolves the
 * registry name, drops vanilla entries and records a readable fallback name. The script cache is
 * static state shared by computeScript and isUntranslated, so computeScript must run before any
 * key is tested.
 */
package com.dravefen.scanner;

import com.dravefen.config.ModConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public class TranslationScanner {

    // ── Discovered Entry ──

    public record UntranslatedEntry(
            String modId,
            EntryType type,
            String translationKey,
            String englishName,
            ResourceLocation registryName
    ) {
        public enum EntryType { ENTITY, BLOCK, ITEM, TAB, EFFECT, ENCHANTMENT }
    }

    // ── Scan Result ──

    public record ScanResult(
            Map<String, List<UntranslatedEntry>> byMod,
            int totalUntranslated,
            int totalModsWithMissing
    ) {}

    // ── Public API ──

    public static ScanResult scan() {
        // This runs first so that keys are judged against the language configured now, not the one
        // cached when the class loaded.
        computeScript();
        // A LinkedHashMap keeps namespaces in the order they are first seen, and entries from
        // several passes for one namespace share a single list.
        Map<String, List<UntranslatedEntry>> byMod = new LinkedHashMap<>();

        if (ModConfig.scanEntities.get()) {
            scanRegistry(BuiltInRegistries.f_256780_, UntranslatedEntry.EntryType.ENTITY, byMod);
        }
        if (ModConfig.scanBlocks.get()) {
            scanRegistry(BuiltInRegistries.f_256975_, UntranslatedEntry.EntryType.BLOCK, byMod);
        }
        if (ModConfig.scanItems.get()) {
            // Items have their own pass instead of scanRegistry, so that items reusing a block's
            // key are not reported twice.
            scanItems(byMod);
        }
        if (ModConfig.scanTabs.get()) {
            scanCreativeTabs(byMod);
        }
        if (ModConfig.scanEffects.get()) {
            scanRegistry(BuiltInRegistries.f_256974_, UntranslatedEntry.EntryType.EFFECT, byMod);
        }
        if (ModConfig.scanEnchantments.get()) {
            scanRegistry(BuiltInRegistries.f_256876_, UntranslatedEntry.EntryType.ENCHANTMENT, byMod);
        }

        int total = 0;
        for (List<UntranslatedEntry> entries : byMod.values()) {
            total += entries.size();
        }

        // A list is created only when an entry is added, so the map size counts namespaces with at
        // least one entry. For example, lists of 3 and 1 entries give a total of 4 and a count of
        // 2.
        return new ScanResult(byMod, total, byMod.size());
    }

    // ── Registry Scanning ──

    private static <T> void scanRegistry(Registry<T> registry, UntranslatedEntry.EntryType type,
                                          Map<String, List<UntranslatedEntry>> byMod) {
        for (T entry : registry) {
            String key = extractDescriptionId(entry);
            // An entry whose type extractDescriptionId does not know gets an empty key, and
            // isUntranslated rejects that, so the entry is skipped here.
            if (!isUntranslated(key)) continue;

            ResourceLocation rl = registry.m_7981_(entry);
            // Entries the registry cannot name are skipped.
            if (rl == null) continue;

            String modId = rl.m_135827_();
            if ("minecraft".equals(modId)) continue;

            // The last segment of the path is used only when the key has no translation at all.
            String english = resolveEnglishName(key, rl.m_135815_());
            byMod.computeIfAbsent(modId, k -> new ArrayList<>())
                 .add(new UntranslatedEntry(modId, type, key, english, rl));
        }
    }

    /**
     * Picks the description key for each type that scanRegistry is called with, and returns an
     * empty key for anything else.
     */
    private static String extractDescriptionId(Object entry) {
        if (entry instanceof EntityType<?> et) {
            return et.m_20675_();
        } else if (entry instanceof Block bl) {
            return bl.m_7705_();
        } else if (entry instanceof Item it) {
            return it.m_5524_();
        } else if (entry instanceof MobEffect me) {
            return me.m_19481_();
        } else if (entry instanceof Enchantment en) {
            return en.m_44704_();
        }
        return "";
    }

    private static void scanItems(Map<String, List<UntranslatedEntry>> byMod) {
        for (Item item : BuiltInRegistries.f_257033_) {
            String key = item.m_5524_();
            // Skip items that use a block's translation key
            if (key.startsWith("block.")) continue;
            if (!isUntranslated(key)) continue;

            ResourceLocation rl = BuiltInRegistries.f_257033_.m_7981_(item);
            if (rl == null) continue;

            String modId = rl.m_135827_();
            if ("minecraft".equals(modId)) continue;

            String english = resolveEnglishName(key, rl.m_135815_());
            byMod.computeIfAbsent(modId, k -> new ArrayList<>())
                 .add(new UntranslatedEntry(modId, UntranslatedEntry.EntryType.ITEM, key, english, rl));
        }
    }

    private static void scanCreativeTabs(Map<String, List<UntranslatedEntry>> byMod) {
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
            // Only tabs with a translatable title have a key to check
            String key = null;
            if (tab.m_40786_().m_214077_() instanceof TranslatableContents tc) {
                key = tc.m_237508_();
            }
            // Tabs whose title is plain or literal text have no key, so they are skipped.
            if (key == null || !isUntranslated(key)) continue;

            ResourceLocation rl = BuiltInRegistries.f_279662_.m_7981_(tab);
            if (rl == null) continue;

            String modId = rl.m_135827_();
            if ("minecraft".equals(modId)) continue;

            String english = resolveEnglishName(key, rl.m_135815_());
            byMod.computeIfAbsent(modId, k -> new ArrayList<>())
                 .add(new UntranslatedEntry(modId, UntranslatedEntry.EntryType.TAB, key, english, rl));
        }
    }

    // ── Script Detection ──

    private static int scriptCache = -1; // 1=CJK, 2=Cyrillic, 3=other
    /**
     * Together with scriptCache, this lets computeScript skip work when the configured language
     * has not changed since the last call.
     */
    private static String scriptCacheLang = "";

    static {
        // The configured language is read as soon as the class is initialised.
        computeScript();
    }

    private static void computeScript() {
        String lang = ModConfig.targetLanguage.get();
        if (lang.equals(scriptCacheLang)) return;
        scriptCacheLang = lang;
        // Any code starting with zh, ja or ko counts as CJK, while Cyrillic needs an exact code,
        // so a code such as kk_kz falls to 3.
        if (lang.startsWith("zh") || lang.startsWith("ja") || lang.startsWith("ko")) {
            scriptCache = 1;
        } else if (lang.equals("ru_ru") || lang.equals("uk_ua") || lang.equals("bg_bg") || lang.equals("sr_sp")) {
            scriptCache = 2;
        } else {
            scriptCache = 3;
        }
    }

    /**
     * A key counts as untranslated if the lookup returns the key itself. For CJK and Cyrillic
     * targets it also counts if the text has no character of that script, so a zh_cn entry mapped
     * to English text is reported.
     */
    private static boolean isUntranslated(String translationKey) {
        if (translationKey == null || translationKey.isEmpty()) return false;
        String translated = I18n.m_118938_(translationKey);
        if (translated.equals(translationKey)) return true; // not in lang file
        int script = scriptCache;
        if (script == 1) return !hasCJK(translated);
        if (script == 2) return !hasCyrillic(translated);
        return false; // other targets: only a missing key counts
    }

    /**
     * One match is enough: an ideograph, a kana char in 0x3040–0x30FF, or a Hangul syllable in
     * 0xAC00–0xD7AF.
     */
    static boolean hasCJK(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isIdeographic(c)) return true;
            if (c >= 0x3040 && c <= 0x30FF) return true;
            if (c >= 0xAC00 && c <= 0xD7AF) return true;
        }
        return false;
    }

    /**
     * Only the basic Cyrillic block, 0x0400–0x04FF, is tested.
     */
    static boolean hasCyrillic(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= 0x0400 && text.charAt(i) <= 0x04FF) return true;
        }
        return false;
    }

    // ── English Name Resolution ──

    static String resolveEnglishName(String translationKey, String registryPath) {
        // Try the actual translation first
        String translated = I18n.m_118938_(translationKey);
        // If the key resolves in the current language, that text is returned as it is.
        if (!translated.equals(translationKey)) return translated;

        // Fall back to snake_case → Title Case conversion
        String name = registryPath.substring(registryPath.lastIndexOf('/') + 1);
        return snakeToTitleCase(name);
    }

    /**
     * Splits on '_', drops the empty parts left by doubled or edge underscores, upper-cases the
     * first char of each part and lower-cases the rest. For example, "copper__SAW" becomes "Copper
     * Saw", and an empty input gives an empty result.
     */
    static String snakeToTitleCase(String snake) {
        String[] parts = snake.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) sb.append(part.substring(1).toLowerCase());
        }
        return sb.toString();
    }
}
