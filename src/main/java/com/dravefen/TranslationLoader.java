/*
 * Keeps one map of every translation produced so far and saves it as JSON in
 * "dravefen/translations_cache.json" under the config directory. It merges that map into the live
 * Language instance's storage map. At client setup the cache is read and injected on the deferred
 * work queue. Later, addAndInject merges new entries, rewrites the whole cache file and injects
 * the whole map again. The storage field is found by reflection and written through Unsafe at the
 * field's object offset.
 */
package com.dravefen;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.locale.Language;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

/**
 * 翻译加载器
 * <p>
 * 启动时从缓存注入翻译 → 翻译时追加新条目并重新注入。
 * 启动注入通过 FMLClientSetupEvent 在 work queue 中调用。
 */
public class TranslationLoader {

    private static final Logger LOGGER = LogManager.getLogger("DraveFen");
    private static final Gson GSON = new Gson();
    private static final Path CACHE_FILE = FMLPaths.CONFIGDIR.get().resolve("dravefen/translations_cache.json");
    /**
     * Shared by startup loading and addAndInject; as a ConcurrentHashMap it rejects null keys and
     * values, so putAll with any null throws NullPointerException.
     */
    private static final Map<String, String> allTranslations = new ConcurrentHashMap<>();
    private static final Unsafe U;

    static {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            U = (Unsafe) f.get(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * 客户端启动时在 work queue 中加载并注入缓存
     */
    @Mod.EventBusSubscriber(modid = com.dravefen.DraveFenMod.MOD_ID,
            value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class StartupLoader {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork defers the load and injection from the parallel setup phase to the
            // queued work that Forge runs afterwards.
            event.enqueueWork(() -> {
                loadFromCache();
                // With no cache file, or an empty one, the Language storage is left untouched.
                if (!allTranslations.isEmpty()) {
                    replaceLanguageStorage(allTranslations);
                    LOGGER.info("[TranslationLoader] Loaded {} cached translations on startup", allTranslations.size());
                }
            });
        }
    }

    /** 添加新翻译并立即注入 */
    public static void addAndInject(Map<String, String> newTranslations) {
        // An empty batch writes nothing to disk and skips reinjection.
        if (newTranslations.isEmpty()) return;
        // For a key that is already present, the new value replaces the old one.
        allTranslations.putAll(newTranslations);
        // Saved before injecting, so the cache holds the new entries even if injection later fails
        // and only logs.
        saveToCache();
        // Passes the whole accumulated map, not only the new batch, so every cached entry is
        // applied again on top of the current storage.
        replaceLanguageStorage(allTranslations);
        LOGGER.info("[TranslationLoader] Added {} new translations (total: {})", newTranslations.size(), allTranslations.size());
    }

    private static void loadFromCache() {
        // A missing file is normal on first run and is only logged at debug level.
        if (!Files.exists(CACHE_FILE)) {
            LOGGER.debug("[TranslationLoader] No cache file found at {}", CACHE_FILE);
            return;
        }
        try {
            String raw = Files.readString(CACHE_FILE, StandardCharsets.UTF_8);
            Type mapType = new TypeToken<Map<String, String>>() {}.getType();
            // Gson returns null for empty content, which the check below treats like an empty map.
            Map<String, String> data = GSON.fromJson(raw, mapType);
            if (data != null && !data.isEmpty()) {
                // Merges without clearing, so entries already in memory survive; a JSON null value
                // makes putAll throw, and the catch below only logs it.
                allTranslations.putAll(data);
                LOGGER.info("[TranslationLoader] Read {} entries from cache", data.size());
            }
        } catch (Exception e) {
            // Any read or parse failure is logged, and startup continues with whatever the map
            // already held.
            LOGGER.warn("[TranslationLoader] Failed to load cache: {}", e.getMessage());
        }
    }

    private static void saveToCache() {
        try {
            // Creates the "dravefen" folder on first save; CREATE plus TRUNCATE_EXISTING then
            // rewrites the file in full each time.
            Files.createDirectories(CACHE_FILE.getParent());
            Files.writeString(CACHE_FILE, GSON.toJson(allTranslations), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            LOGGER.debug("[TranslationLoader] Saved {} entries to cache", allTranslations.size());
        } catch (IOException e) {
            // Write failures are logged only; the in-memory map and the injection still go ahead.
            LOGGER.error("[TranslationLoader] Failed to save cache: {}", e.getMessage());
        }
    }

    /**
     * 将当前 storage 与新条目合并后替换 Language 单例的 storage Map
     */
    private static void replaceLanguageStorage(Map<String, String> newEntries) {
        try {
            // Operates on whatever object Language.m_128107_() returns at call time.
            Language current = Language.m_128107_();

            // 找到 storage Map 字段（Language→ClientLanguage），可能在父类中
            Field storageField = findStorageField(current);
            // Without a matching field nothing is written and only an error is logged.
            if (storageField == null) {
                LOGGER.error("[TranslationLoader] Could not find Language storage field");
                return;
            }

            storageField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<String, String> currentStorage = (Map<String, String>) storageField.get(current);
            if (currentStorage == null) {
                LOGGER.error("[TranslationLoader] Storage field is null");
                return;
            }

            // 合并：当前 storage + 新注入（新条目覆盖旧条目）
            Map<String, String> merged = new HashMap<>(currentStorage);
            merged.putAll(newEntries);

            // 通过 Unsafe.putObject 直接写入字段
            long offset = U.objectFieldOffset(storageField);
            // Stores the merged map straight into the field slot at its object offset; later
            // lookups through this instance read merged.
            U.putObject(current, offset, merged);

            LOGGER.info("[TranslationLoader] Replaced Language storage: {} entries (was {}, added {})",
                merged.size(), currentStorage.size(), newEntries.size());

        } catch (Exception e) {
            LOGGER.error("[TranslationLoader] Failed to replace Language storage: {}", e.getMessage(), e);
        }
    }

    /** 找到 Language 类中持有 translation Map 的字段 */
    private static Field findStorageField(Language lang) {
        // Walks from the runtime class up through its superclasses, stopping before Object, so a
        // map field declared in a parent class is found too.
        for (Class<?> c = lang.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(lang);
                        // Takes the first non-static Map field whose value is empty or whose first
                        // key is a String; field order comes from getDeclaredFields, and an empty
                        // map also qualifies.
                        if (v instanceof Map<?,?> m && (m.isEmpty() || m.entrySet().iterator().next().getKey() instanceof String)) {
                            LOGGER.debug("[TranslationLoader] Found storage field '{}' in {} ({} entries)",
                                f.getName(), c.getSimpleName(), m.size());
                            return f;
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        // Null tells replaceLanguageStorage to log and abort.
        return null;
    }
}
