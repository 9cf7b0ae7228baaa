/*
 * Assembles a resource pack under config/dravefen/pack in the working directory and copies it into
 * resourcepacks as a zip. writeModTranslations merges key/value pairs into one mod's lang JSON for
 * the configured target language, ensurePackMeta writes pack.mcmeta only when it is absent, and
 * installPack zips whatever the folder holds at that moment and lists the zip in options.txt. The
 * lang files and pack.mcmeta therefore need writing before installPack runs. IOExceptions are
 * logged and not rethrown, so callers get no signal of failure.
 */
package com.dravefen.generator;

import com.dravefen.config.ModConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LangFileWriter {

    private static final Logger LOGGER = LogManager.getLogger("DraveFen");
    /**
     * Pretty printing keeps the generated lang files readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Writes translations for a specific mod into
     * config/dravefen/pack/assets/[modid]/lang/[target_lang].json
     */
    public static void writeModTranslations(String modId, Map<String, String> translations) {
        try {
            Path gameDir = Paths.get(".").toAbsolutePath().normalize();
            // Read on every call, so changing the language setting writes a new file beside the
            // old ones instead of replacing them.
            String targetLang = ModConfig.targetLanguage.get();
            Path langDir = gameDir.resolve("config/dravefen/pack/assets")
                    .resolve(modId).resolve("lang");
            Files.createDirectories(langDir);

            // For example, target "ja_jp" and modId "foo" give
            // config/dravefen/pack/assets/foo/lang/ja_jp.json.
            Path langFile = langDir.resolve(targetLang + ".json");

            // Read existing translations if file exists (merge)
            JsonObject existing = new JsonObject();
            if (Files.exists(langFile)) {
                // If the read or parse throws, for example on a JSON array or malformed text,
                // existing stays the empty object, so the rewrite below keeps only the new keys.
                try {
                    String content = Files.readString(langFile, StandardCharsets.UTF_8);
                    existing = GSON.fromJson(content, JsonObject.class);
                    // An empty file parses to null
                    if (existing == null) existing = new JsonObject();
                } catch (Exception e) {
                    LOGGER.warn("Failed to read existing lang file for {}, creating new: {}", modId, e.getMessage());
                }
            }

            // Merge new translations
            for (Map.Entry<String, String> entry : translations.entrySet()) {
                // addProperty replaces an existing key's value, so new translations win, and keys
                // absent from the map are kept.
                existing.addProperty(entry.getKey(), entry.getValue());
            }

            String json = GSON.toJson(existing);
            // Default options create or truncate the file, and it is rewritten in full each time.
            Files.writeString(langFile, json, StandardCharsets.UTF_8);
            // The count is the incoming map's size, not the file's total after merging.
            LOGGER.info("Wrote {} translations for mod '{}' to {}", translations.size(), modId, langFile);

        } catch (IOException e) {
            LOGGER.error("Failed to write lang file for mod '{}': {}", modId, e.getMessage());
        }
    }

    /**
     * Writes pack.mcmeta if it doesn't exist.
     */
    public static void ensurePackMeta() {
        try {
            Path gameDir = Paths.get(".").toAbsolutePath().normalize();
            Path packDir = gameDir.resolve("config/dravefen/pack");
            Files.createDirectories(packDir);

            Path mcmetaFile = packDir.resolve("pack.mcmeta");
            // An existing pack.mcmeta is never rewritten, so changes to the values below reach
            // only a freshly created file.
            if (!Files.exists(mcmetaFile)) {
                JsonObject packMeta = new JsonObject();
                JsonObject pack = new JsonObject();
                pack.addProperty("pack_format", 15);
                pack.addProperty("description", "DeepSeek AI Translations \u2014 Auto-generated translations for modded content");
                packMeta.add("pack", pack);
                String json = GSON.toJson(packMeta);
                Files.writeString(mcmetaFile, json, StandardCharsets.UTF_8);
                LOGGER.info("Created pack.mcmeta at {}", mcmetaFile);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to write pack.mcmeta: {}", e.getMessage());
        }
    }

    /**
     * Returns the path to the pack directory.
     */
    public static Path getPackPath() {
        // Same path the other methods build, but nothing is created here, so the directory may not
        // exist yet.
        Path gameDir = Paths.get(".").toAbsolutePath().normalize();
        return gameDir.resolve("config/dravefen/pack");
    }

    /**
     * Zips the pack directory into the 'resourcepacks' folder so the player
     * can select it in-game, and enables it in options.txt if not yet listed.
     */
    public static void installPack() {
        try {
            Path gameDir = Paths.get(".").toAbsolutePath().normalize();
            Path packDir = gameDir.resolve("config/dravefen/pack");
            Path rpDir = gameDir.resolve("resourcepacks");

            Files.createDirectories(rpDir);

            // Use a ZIP file that MC can treat as a pack
            Path zipFile = rpDir.resolve("DeepSeek_AI_Translations.zip");
            // TRUNCATE_EXISTING rebuilds the zip from scratch, so files removed from the pack
            // folder also leave the zip.
            try (ZipOutputStream zos = new ZipOutputStream(
                    Files.newOutputStream(zipFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))) {
                Files.walkFileTree(packDir, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        // Entry names are relative to the pack root so pack.mcmeta lands at the
                        // zip root; on Windows assets\foo\lang\ja_jp.json becomes
                        // assets/foo/lang/ja_jp.json, since zip paths use '/'.
                        String entryName = packDir.relativize(file).toString().replace('\\', '/');
                        zos.putNextEntry(new ZipEntry(entryName));
                        Files.copy(file, zos);
                        zos.closeEntry();
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
            LOGGER.info("Installed resource pack to {}", zipFile);

            // Also add to options.txt to enable it automatically
            Path optionsFile = gameDir.resolve("options.txt");
            if (Files.exists(optionsFile)) {
                try {
                    String content = Files.readString(optionsFile, StandardCharsets.UTF_8);
                    // Minecraft names a pack in resourcepacks/ "file/<name>" and drops ids it does not know
                    String packName = "file/DeepSeek_AI_Translations.zip";
                    // Checking the whole text means the name is never added twice across repeated
                    // installs.
                    if (!content.contains(packName)) {
                        // Add to enabled packs list
                        String updated = content.replaceFirst(
                                "(resourcePacks:\\[)",
                                "$1\"" + packName + "\",");
                        Files.writeString(optionsFile, updated, StandardCharsets.UTF_8);
                        LOGGER.info("Auto-enabled pack in options.txt");
                    }
                } catch (IOException ignored) { }
            }
        } catch (IOException e) {
            // A failure here can leave a partly written zip, because the options.txt step is then
            // skipped as well.
            LOGGER.error("Failed to install resource pack: {}", e.getMessage());
        }
    }
}
