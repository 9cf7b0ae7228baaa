/*
 * Registers the client commands deepseek scan and deepseek translate. Scan only counts
 * untranslated entries per mod from three scanners and reports the counts in chat. Translate
 * merges the three scanners' entries into one map per mod (translation key to English text). A
 * daemon thread then sends each mod's entries in batches to a chat-completions endpoint, retrying
 * each batch, and writes the results through LangFileWriter. Finally it hands them to the client
 * thread for injection. The TranslationProgress singleton tracks every stage and stops a second
 * run from starting while one is active.
 */
package com.dravefen.command;

import com.dravefen.TranslationLoader;
import com.dravefen.TranslationProgress;
import com.dravefen.config.ModConfig;
import com.dravefen.generator.LangFileWriter;
import com.dravefen.scanner.ConfigTomlScanner;
import com.dravefen.scanner.JarLangScanner;
import com.dravefen.scanner.TranslationScanner;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 客户端命令 /deepseek translate 与 /deepseek scan
 * <p>
 * 扫描 → 按 mod 分批调用 DeepSeek API → 写入资源包 → 立即注入。
 */
public class TranslateCommand {

    private static final Logger LOGGER = LogManager.getLogger("DraveFen");
    private static final Gson GSON = new Gson();
    /**
     * One client is shared by every batch. Its 15 s limit covers only opening a connection; each
     * request sets its own 120 s limit in callApi.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both subcommands hang under the literal deepseek and report 1 as their result.
        // runTranslate returns as soon as its worker starts, so the command finishes long before
        // the translation does.
        dispatcher.register(Commands.m_82127_("deepseek")
                .then(Commands.m_82127_("translate").executes(ctx -> {
                    runTranslate();
                    return 1;
                }))
                .then(Commands.m_82127_("scan").executes(ctx -> {
                    runScanOnly();
                    return 1;
                })));
    }

    /** 仅扫描：在聊天栏报告各 mod 未翻译的条目数 */
    public static void runScanOnly() {
        // All three scans run on the thread that executed the command, before anything is printed.
        TranslationScanner.ScanResult registry = TranslationScanner.scan();
        List<JarLangScanner.MissingEntry> jar = JarLangScanner.scan();
        List<ConfigTomlScanner.ConfigEntry> config = ConfigTomlScanner.scan();

        // Per mod: [registry names, lang file keys, config options]
        Map<String, int[]> perMod = new TreeMap<>();
        // computeIfAbsent gives a mod found by any one scanner a zeroed row, so a mod seen only by
        // the config scan still prints 0 names and 0 lang keys. For example, 4 registry entries
        // and 3 jar keys for gemmod end as {4, 3, 0}.
        registry.byMod().forEach((mod, entries) -> perMod.computeIfAbsent(mod, k -> new int[3])[0] += entries.size());
        jar.forEach(e -> perMod.computeIfAbsent(e.modId(), k -> new int[3])[1]++);
        config.forEach(e -> perMod.computeIfAbsent(e.modId(), k -> new int[3])[2]++);

        chat("Scan for " + ModConfig.targetLanguage.get() + ": " + registry.totalUntranslated()
                + " untranslated names, " + jar.size() + " keys missing from lang files, "
                + config.size() + " config options, in " + perMod.size() + " mods");
        // The TreeMap prints the per-mod lines in mod id order, after the summary line.
        perMod.forEach((mod, n) -> chat("  " + mod + ": " + n[0] + " names, " + n[1] + " lang keys, " + n[2] + " config options"));
    }

    /** 扫描并翻译：网络请求在后台线程执行，结果回到客户端线程注入 */
    public static void runTranslate() {
        // The same progress object is read and updated by this thread, the worker thread and the
        // client-thread tasks.
        TranslationProgress progress = TranslationProgress.get();
        if (progress.isActive()) {
            chat("A translation is already running.");
            return;
        }
        // An empty key would only give 401s, so the run stops before any request.
        String apiKey = ModConfig.apiKey.get().trim();
        // Because of trim(), a key made only of spaces also counts as empty.
        if (apiKey.isEmpty()) {
            progress.onError("api_key is empty in config/dravefen-common.toml");
            chat("Error: set api_key in config/dravefen-common.toml first.");
            return;
        }

        // The number of jar files in the mods folder is handed to startScanning.
        progress.startScanning(countModJars());
        // Mods stay in the order the scans first meet them. A later put on an existing key
        // replaces the text but keeps the key's first position in the batch order.
        Map<String, Map<String, String>> byMod = new LinkedHashMap<>();
        TranslationScanner.scan().byMod().forEach((mod, entries) -> entries.forEach(
                e -> byMod.computeIfAbsent(mod, k -> new LinkedHashMap<>()).put(e.translationKey(), e.englishName())));
        // The jar's own en_us text is the better source, so it replaces the registry's guess.
        for (JarLangScanner.MissingEntry e : JarLangScanner.scan()) {
            byMod.computeIfAbsent(e.modId(), k -> new LinkedHashMap<>()).put(e.key(), e.englishValue());
        }
        // Config entries are merged last, so a config key equal to an earlier key of the same mod
        // takes the config text.
        for (ConfigTomlScanner.ConfigEntry e : ConfigTomlScanner.scan()) {
            byMod.computeIfAbsent(e.modId(), k -> new LinkedHashMap<>()).put(e.fullKey(), e.englishName());
        }
        // Keys are counted after merging, so an entry reported by two scanners counts once. For
        // example, 4 gemmod entries plus 13 config options give 17.
        int total = byMod.values().stream().mapToInt(Map::size).sum();
        if (total == 0) {
            progress.onDone();
            chat("Nothing to translate: every entry already has a " + ModConfig.targetLanguage.get() + " name.");
            return;
        }
        chat("Translating " + total + " entries from " + byMod.size() + " mods into " + ModConfig.targetLanguage.get() + "...");

        // The worker gets the merged map and the trimmed key captured now, so later config edits
        // to api_key do not affect this run. As a daemon thread it does not hold the JVM open at
        // exit.
        Thread worker = new Thread(() -> translateAll(byMod, total, apiKey), "DraveFen-Translate");
        worker.setDaemon(true);
        worker.start();
    }

    private static void translateAll(Map<String, Map<String, String>> byMod, int total, String apiKey) {
        TranslationProgress progress = TranslationProgress.get();
        try {
            progress.startTranslating(total, byMod.size());
            // The batch size is read once per run.
            int batchSize = ModConfig.batchSize.get();
            Map<String, Map<String, String>> results = new LinkedHashMap<>();
            int failedBatches = 0;
            for (var mod : byMod.entrySet()) {
                List<Map.Entry<String, String>> entries = new ArrayList<>(mod.getValue().entrySet());
                // Ceiling division: 4 entries with a batch size of 3 give (4 + 2) / 3 = 2 batches,
                // which are the sublists [0, 3) and [3, 4).
                int batches = (entries.size() + batchSize - 1) / batchSize;
                for (int b = 0; b < batches; b++) {
                    progress.onBatchStart(mod.getKey(), b, batches);
                    Map<String, String> batch = new LinkedHashMap<>();
                    entries.subList(b * batchSize, Math.min(entries.size(), (b + 1) * batchSize))
                            .forEach(e -> batch.put(e.getKey(), e.getValue()));
                    try {
                        Map<String, String> translated = translateBatch(batch, apiKey);
                        // Only successful batches reach results. A mod whose batches all fail gets
                        // no entry and so no lang file.
                        results.computeIfAbsent(mod.getKey(), k -> new LinkedHashMap<>()).putAll(translated);
                        // The count can be lower than the batch size, because callApi drops keys
                        // the reply left out or left blank.
                        progress.onBatchComplete(mod.getKey(), translated.size());
                    } catch (Exception e) {
                        // A batch that still fails after every retry is skipped; the run goes on.
                        failedBatches++;
                        LOGGER.error("[Translate] Batch {}/{} of {} failed: {}", b + 1, batches, mod.getKey(), reason(e));
                        progress.onBatchError(mod.getKey(), reason(e));
                    }
                }
            }

            progress.startWriting();
            Map<String, String> all = new LinkedHashMap<>();
            // If nothing was translated, no pack files are written or installed, and only the chat
            // summary follows.
            if (!results.isEmpty()) {
                LangFileWriter.ensurePackMeta();
                results.forEach(LangFileWriter::writeModTranslations);
                LangFileWriter.installPack();
                // Per-mod maps are flattened; if two mods share a key, the mod merged later wins.
                results.values().forEach(all::putAll);
            }
            // failedBatches is copied into an effectively final local so the lambda can capture
            // it.
            int failed = failedBatches;
            // Injection and onDone run together on the client thread, so isDone becomes true only
            // after the names are live.
            Minecraft.m_91087_().execute(() -> {
                TranslationLoader.addAndInject(all);
                progress.onDone();
                chat("Translated " + all.size() + " of " + total + " entries" + (failed > 0 ? ", " + failed + " batches failed" : "")
                        + (all.isEmpty() ? "." : ". They are shown now and kept in the DeepSeek_AI_Translations resource pack."));
            });
        } catch (Exception e) {
            // Errors outside a batch, such as failing to write the pack, end the whole run here.
            // Nothing is injected, because the client-thread task was never queued.
            LOGGER.error("[Translate] Run failed", e);
            progress.onError(reason(e));
            chat("Error: " + reason(e));
        }
    }

    /** One batch, tried again up to max_retries times. */
    private static Map<String, String> translateBatch(Map<String, String> batch, String apiKey) throws Exception {
        int maxRetries = ModConfig.maxRetries.get();
        // There are maxRetries + 1 attempts in total. With max_retries 2 and two failures, the
        // third call succeeds after 3 requests; if every attempt fails, the last exception is
        // rethrown to translateAll.
        for (int attempt = 0; ; attempt++) {
            try {
                return callApi(batch, apiKey);
            } catch (Exception e) {
                // Any exception counts as a failed attempt, including a reply that cannot be
                // parsed.
                if (attempt >= maxRetries) throw e;
                LOGGER.warn("[Translate] Attempt {} of {} failed: {}", attempt + 1, maxRetries + 1, reason(e));
            }
        }
    }

    private static Map<String, String> callApi(Map<String, String> batch, String apiKey) throws IOException, InterruptedException {
        String targetLang = ModConfig.targetLanguage.get();
        JsonArray messages = new JsonArray();
        messages.add(message("system", "You translate Minecraft mod texts from English into the language of the Minecraft "
                + "language code " + targetLang + ". The user sends a JSON object of translation keys to English texts. "
                + "Reply with a JSON object that has the same keys, each with its translated text. Keep format codes "
                + "such as %s, %d and §a unchanged."));
        // The user message is the batch itself as a JSON object of translation key to English
        // text.
        messages.add(message("user", GSON.toJson(batch)));
        JsonObject responseFormat = new JsonObject();
        responseFormat.addProperty("type", "json_object");
        JsonObject body = new JsonObject();
        body.addProperty("model", ModConfig.model.get());
        body.add("messages", messages);
        body.add("response_format", responseFormat);
        // json_object asks for a JSON reply, and stream false makes the whole answer arrive in one
        // response body.
        body.addProperty("stream", false);

        // Trailing slashes are stripped so that both …/v1 and …/v1/ give …/v1/chat/completions.
        String baseUrl = ModConfig.apiBaseUrl.get().replaceAll("/+$", "");
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/chat/completions"))
                .timeout(Duration.ofSeconds(120))
                .header("Authorization", "Bearer " + apiKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Any status other than 200 becomes an IOException carrying the body, such as "HTTP 500:
        // {…}", which is later shown as the batch's reason.
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + ": " + response.body());
        }
        // The answer text is taken from the first choice's message content. If any of these fields
        // is missing, an exception is thrown and the attempt fails.
        String content = JsonParser.parseString(response.body()).getAsJsonObject()
                .getAsJsonArray("choices").get(0).getAsJsonObject()
                .getAsJsonObject("message").get("content").getAsString();
        // The content must itself be the text of a JSON object.
        JsonObject translated = JsonParser.parseString(content).getAsJsonObject();

        // Only keys of this batch with a text value are taken.
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : batch.keySet()) {
            JsonElement value = translated.get(key);
            // Looping over the batch's keys ignores any extra keys in the reply. Missing, non-text
            // or blank values are left out rather than written.
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isBlank()) result.put(key, value.getAsString());
        }
        return result;
    }

    private static JsonObject message(String role, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content);
        return m;
    }

    /** A refused connection has no message, so its type stands in. */
    private static String reason(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    /**
     * Counts only *.jar files directly inside the mods folder. If listing fails, the count reached
     * so far is returned, 0 when the folder cannot be opened, and the error is logged only at
     * debug level.
     */
    private static int countModJars() {
        int count = 0;
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(FMLPaths.MODSDIR.get(), "*.jar")) {
            for (var ignored : jars) count++;
        } catch (IOException e) {
            LOGGER.debug("Failed to list mods: {}", e.getMessage());
        }
        return count;
    }

    /** Chat lines are shown on the client thread. */
    private static void chat(String message) {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            // If mc.f_91074_ is null when the task runs, the line is dropped without notice.
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("[DeepSeek] " + message), false);
        });
    }
}
