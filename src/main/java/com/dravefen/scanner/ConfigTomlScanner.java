package com.dravefen.scanner;

import com.dravefen.config.ModConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans all .toml config files in the config directory for keys
 * that are missing from the current language.
 *
 * Keys are built as:
 *   section.key (or modid.key outside any section)
 *   modid.config.quoted_text for quoted entries
 *
 * We skip keys that already have a proper translation
 * (non raw-key values).
 */
public class ConfigTomlScanner {

    private static final Logger LOGGER = LogManager.getLogger("DraveFen");
    private static final Pattern COMMENT = Pattern.compile("^\\s*#\\s*(.+)");

    // Section headers  [section] or [section.subsection]
    private static final Pattern SECTION = Pattern.compile("^\\s*\\[([^]]+)\\]");

    // Uncommented key value pairs under the current section
    private static final Pattern ENTRY = Pattern.compile(
            "^\\s*([a-zA-Z][a-zA-Z0-9_]*)\\s*="
    );

    // Keys with quotes that are actually translatable text
    private static final Pattern QUOTED = Pattern.compile("^\\s*\"([^\"]+)\"\\s*=");

    public record ConfigEntry(
            String modId,
            String fullKey,
            String englishName // preceding comment, or the key in Title Case
    ) {}

    /**
     * Scan all .toml files in the config directory.
     * Returns entries whose translation key doesn't exist in the current lang file.
     */
    public static List<ConfigEntry> scan() {
        List<ConfigEntry> missing = new ArrayList<>();
        Path configDir = FMLPaths.CONFIGDIR.get();
        String targetLang = ModConfig.targetLanguage.get();

        // With an English target nothing is reported, whatever language the game currently uses.
        if (targetLang.equals("en_us")) return missing;

        try (DirectoryStream<Path> tomls = Files.newDirectoryStream(configDir, "*.toml")) {
            for (Path toml : tomls) {
                // Derive mod ID from filename: drop everything from the first '-' on
                String name = toml.getFileName().toString();
                // The mod id is the file name up to the first '-', so "foo-client.toml" gives
                // "foo". With no '-', replaceFirst returns the name unchanged, which the next line
                // detects.
                String modId = name.replaceFirst("-.*\\.toml$", "");
                if (modId.equals(name)) modId = name.replace(".toml", "");

                try {
                    // A file that fails to read, such as one with malformed UTF-8, is skipped on
                    // its own.
                    missing.addAll(scanToml(toml, modId));
                } catch (IOException e) {
                    // Skip non-readable files
                    LOGGER.debug("Failed to read {}: {}", name, e.getMessage());
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to list config dir: {}", e.getMessage());
        }

        LOGGER.info("[ConfigScan] Found {} untranslated config option keys", missing.size());
        return missing;
    }

    private static List<ConfigEntry> scanToml(Path file, String modId) throws IOException {
        List<ConfigEntry> missing = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String currentSection = "";
        String pendingComment = "";

        for (String line : lines) {
            // Remember comments as translation hints
            Matcher cm = COMMENT.matcher(line);
            if (cm.matches()) {
                pendingComment = cm.group(1).trim();
                // Skip range info / allowed values comments
                if (pendingComment.startsWith("Range:") || pendingComment.startsWith("Allowed Values:")
                    || pendingComment.startsWith("~") || pendingComment.contains("============")) {
                    pendingComment = "";
                }
                continue;
            }

            Matcher sm = SECTION.matcher(line);
            // matches() needs the whole line. A header with trailing text or in [[name]] form is
            // not taken as a section, and the previous section stays current.
            if (sm.matches()) {
                currentSection = sm.group(1).trim();
                pendingComment = "";
                continue;
            }

            Matcher em = ENTRY.matcher(line);
            // lookingAt only needs the key and '=', and the value is ignored. Keys starting with a
            // digit or holding '-' don't match.
            if (em.lookingAt()) {
                String key = em.group(1).trim();
                // Before any header the mod id is the prefix. Under [client.render], key show_hud
                // gives "client.render.show_hud".
                String fullKey = currentSection.isEmpty() ? modId + "." + key : currentSection + "." + key;

                // Check if this key already exists in our language file
                String i18nResult = I18n.m_118938_(fullKey);
                // A lookup result equal to the key itself means no translation exists.
                boolean alreadyTranslated = !i18nResult.equals(fullKey);

                if (!alreadyTranslated) {
                    // Use comment as translation hint
                    String englishName = !pendingComment.isEmpty() && pendingComment.length() < 80
                            ? pendingComment
                            : snakeToTitleCase(key);
                    missing.add(new ConfigEntry(modId, fullKey, englishName));
                }
                pendingComment = "";
                continue;
            }

            // Also check for quoted string entries
            Matcher qm = QUOTED.matcher(line);
            // Reached only when ENTRY failed, that is, for keys written in quotes. The quoted key
            // itself is the English text.
            if (qm.lookingAt()) {
                String englishText = qm.group(1).trim();
                // Skip metadata strings
                if (englishText.startsWith("Range:") || englishText.startsWith("Default:")
                    || englishText.startsWith("Allowed") || englishText.matches("\\d+.*")) {
                    pendingComment = "";
                    continue;
                }

                // Generate a key for this entry
                String genKey = modId + ".config." + englishText.toLowerCase(Locale.ROOT)
                        .replaceAll("[^a-z0-9]+", "_").replaceAll("_+", "_");
                String i18nResult = I18n.m_118938_(genKey);
                if (i18nResult.equals(genKey)) missing.add(new ConfigEntry(modId, genKey, englishText));
                pendingComment = "";
            }
        }

        return missing;
    }

    /** Convert snake_case to Title Case: my_config_option → My Config Option */
    private static String snakeToTitleCase(String snake) {
        String[] parts = snake.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(part.charAt(0)));
                if (part.length() > 1) sb.append(part.substring(1));
            }
        }
        return sb.toString();
    }
}
