package com.dravefen.scanner;

import com.dravefen.config.ModConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans all mod JARs for translation keys that are missing from the
 * configured target language, by comparing the English lang file in each
 * JAR against the target language file in the same JAR.
 */
public class JarLangScanner {

    private static final Logger LOGGER = LogManager.getLogger("DraveFen");
    private static final Gson GSON = new Gson();

    /** Missing entry: modId + key + English fallback text */
    public record MissingEntry(String modId, String key, String englishValue) {}

    /**
     * Scan all mod JARs and return entries that are either:
     * - In en_us.json but missing from the target language file
     * - In en_us.json with a CJK target whose value contains no CJK characters
     */
    public static List<MissingEntry> scan() {
        List<MissingEntry> allMissing = new ArrayList<>();
        Path modsDir = FMLPaths.MODSDIR.get();
        String targetLang = ModConfig.targetLanguage.get();

        if (!Files.isDirectory(modsDir)) return allMissing;

        try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
            for (Path jarPath : jars) {
                String name = jarPath.getFileName().toString();
                // Skip our own mod
                if (name.contains("dravefen")) continue;

                try {
                    // Any exception in a jar drops every entry found in that jar, not just one mod's.
                    allMissing.addAll(scanOneJar(jarPath, targetLang));
                } catch (Exception e) {
                    LOGGER.debug("Skipping {}: {}", name, e.getMessage());
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to list mods: {}", e.getMessage());
        }

        LOGGER.info("[JarScan] Found {} missing keys across {} JARs",
                allMissing.size(),
                allMissing.stream().map(MissingEntry::modId).distinct().count());
        return allMissing;
    }

    /**
     * For each mod with an en_us file, reports keys absent from the target file. For zh, ja and ko
     * targets it also reports keys present without any CJK char.
     */
    private static List<MissingEntry> scanOneJar(Path jarPath, String targetLang) throws IOException {
        List<MissingEntry> missing = new ArrayList<>();

        try (JarFile jar = new JarFile(jarPath.toFile())) {
            // Collect lang files by mod ID
            Map<String, Map<String, String>> langData = new HashMap<>(); // modId → {langCode → json}

            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Entry names have no leading slash; add one so "/assets/" also matches at the root
                String path = "/" + name;

                // Match assets/<modid>/lang/<langfile>.json
                int langIdx = path.lastIndexOf("/lang/");
                if (langIdx < 0 || !name.endsWith(".json")) continue;

                // Extract mod ID
                int assetsIdx = path.lastIndexOf("/assets/", langIdx);
                if (assetsIdx < 0) assetsIdx = path.indexOf("/assets/");
                if (assetsIdx < 0) continue;

                String afterAssets = path.substring(assetsIdx + "/assets/".length());
                String modId = afterAssets.substring(0, afterAssets.indexOf('/'));

                String fileName = name.substring(name.lastIndexOf('/') + 1);
                // For example, "ja_jp.json" gives "ja_jp".
                String langCode = fileName.replace(".json", "");

                String json = readString(jar, entry);
                // If one jar holds two files for the same mod and language, the later entry in jar
                // order replaces the earlier one.
                langData.computeIfAbsent(modId, k -> new HashMap<>()).put(langCode, json);
            }

            // Now compare en_us against target language for each mod
            for (var modEntry : langData.entrySet()) {
                String modId = modEntry.getKey();
                var langs = modEntry.getValue();

                String enJson = langs.get("en_us");
                // en_us is the only source of keys and English text, so mods without it are
                // skipped.
                if (enJson == null) continue;

                JsonObject enObj;
                try { enObj = GSON.fromJson(enJson, JsonObject.class); }
                catch (Exception e) { continue; }
                // An empty file parses to null and holds no keys
                if (enObj == null) continue;

                String targetJson = langs.get(targetLang);
                JsonObject targetObj = null;
                if (targetJson != null) {
                    // An unparsable target is treated as absent, so every English key is reported.
                    try { targetObj = GSON.fromJson(targetJson, JsonObject.class); }
                    catch (Exception e) { /* treat as no target file */ }
                }

                int fakeTranslations = 0;
                for (Map.Entry<String, JsonElement> kv : enObj.entrySet()) {
                    String key = kv.getKey();
                    // Only string values are names; Gson would throw for object, array and null values.
                    if (!kv.getValue().isJsonPrimitive()) continue;
                    String enValue = kv.getValue().getAsString();
                    // Empty values and values starting with "Format error:" are never queued.
                    if (enValue.isEmpty() || enValue.startsWith("Format error:")) continue;

                    if (targetObj != null && targetObj.has(key) && targetObj.get(key).isJsonPrimitive()) {
                        // Key exists in target — check if it has real translation
                        String targetValue = targetObj.get(key).getAsString();
                        // Only targets starting with zh, ja or ko get the content check. For any
                        // other target an existing key is kept, even if its value is plain
                        // English.
                        if (targetLang.startsWith("zh") || targetLang.startsWith("ja") || targetLang.startsWith("ko")) {
                            if (hasCJK(targetValue)) continue; // real translation
                        } else {
                            continue; // non-CJK target, trust the existing translation
                        }
                        // Fake: CJK target but the value contains no CJK characters
                        missing.add(new MissingEntry(modId, key, enValue));
                        fakeTranslations++;
                    } else {
                        missing.add(new MissingEntry(modId, key, enValue));
                    }
                }

                if (fakeTranslations > 0) {
                    LOGGER.info("[JarScan] {}: {} fake/non-CJK translations will be re-translated",
                            modId, fakeTranslations);
                }
            }
        }

        return missing;
    }

    private static boolean hasCJK(String text) {
        // One matching char is enough, so mixed text counts as translated. Chars are UTF-16 units,
        // so ideographs outside the BMP arrive as surrogates and are not matched.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isIdeographic(c) || (c >= 0x3040 && c <= 0x30FF) ||
                (c >= 0xAC00 && c <= 0xD7AF)) return true;
        }
        return false;
    }

    private static String readString(JarFile jar, JarEntry entry) throws IOException {
        try (InputStream is = jar.getInputStream(entry);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // The whole entry is buffered before decoding, so multi-byte UTF-8 sequences split
            // across 4096-byte reads stay intact.
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
            return bos.toString(StandardCharsets.UTF_8);
        }
    }
}
