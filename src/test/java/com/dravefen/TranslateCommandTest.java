/*
 * Runs both commands through the registered dispatcher against an HttpServer on 127.0.0.1. The
 * server records every request body and Authorization header and answers every entry with 译: plus
 * its English text. failNext makes the next requests fail with 500. The tests run in order and
 * share state: the scan runs first, then a full translate, then retry runs on what is left. The
 * API key, base URL and a batch size of 3 are set before joining.
 */
package com.dravefen;

import static com.dravefen.GameHarness.chat;
import static com.dravefen.GameHarness.chatHas;
import static com.dravefen.GameHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravefen.config.ModConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** /deepseek scan and /deepseek translate through the dispatcher the mod registers, against a local API on 127.0.0.1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TranslateCommandTest {

    private static final Gson GSON = new Gson();
    /** Each request's body and Authorization header. */
    private static final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    /**
     * auths lines up index by index with requests, one entry for each request received.
     */
    private static final List<String> auths = new CopyOnWriteArrayList<>();
    /** How many of the next requests get a 500. */
    private static final AtomicInteger failNext = new AtomicInteger();
    private static HttpServer api;

    @BeforeAll
    static void boot() throws Exception {
        GameHarness.boot(Map.of());
        // Answers every entry with "译:" + its English text
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/v1/chat/completions", ex -> {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            requests.add(body);
            auths.add(ex.getRequestHeaders().getFirst("Authorization"));
            String response = "{\"error\": {\"message\": \"server busy\"}}";
            // failNext of 2 makes the first two requests fail with 500 and later ones succeed; the
            // counter keeps falling below zero afterwards, which still means 200.
            int status = failNext.getAndDecrement() > 0 ? 500 : 200;
            if (status == 200) {
                JsonArray messages = body.getAsJsonArray("messages");
                // The batch is read from the last message's content, where callApi puts the user
                // message.
                JsonObject batch = JsonParser.parseString(messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString()).getAsJsonObject();
                JsonObject out = new JsonObject();
                batch.entrySet().forEach(e -> out.addProperty(e.getKey(), "译:" + e.getValue().getAsString()));
                // The inner toJson makes the translation object's text, and the outer one quotes
                // that text as a JSON string, because the client parses content a second time.
                response = "{\"choices\": [{\"message\": {\"role\": \"assistant\", \"content\": " + GSON.toJson(GSON.toJson(out)) + "}}]}";
            }
            byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        api.start();
        ModConfig.apiKey.set("test-key");
        ModConfig.apiBaseUrl.set("http://127.0.0.1:" + api.getAddress().getPort() + "/v1");
        // A batch size of 3 gives the counts checked below: 4 gemmod entries make 2 batches and 13
        // config options make 5.
        ModConfig.batchSize.set(3);
        // Joining happens before any test, so later commands find a client to chat to.
        Main.type("join");
    }

    @AfterAll
    static void stop() {
        api.stop(0);
    }

    @Test
    @Order(1)
    void scanReportsUntranslatedPerMod() throws Exception {
        Main.type("/deepseek scan");
        tickUntil(() -> chatHas("gemmod:"));
        // zh_cn: every English name; in the jar, the English zh_cn value and the two keys zh_cn lacks
        assertTrue(chatHas("gemmod: 4 names, 3 lang keys, 0 config options"), chat().toString());
        assertTrue(chatHas("dravefen: 0 names, 0 lang keys, 13 config options"), chat().toString());
    }

    @Test
    @Order(2)
    void translateWritesThePackAndCacheAndShowsTheNamesAtOnce() throws Exception {
        Main.type("/deepseek translate");
        tickUntil(() -> TranslationProgress.get().isDone());
        assertEquals("译:Ruby Sword", I18n.m_118938_("item.gemmod.ruby_sword"));
        assertEquals("译:Gems", I18n.m_118938_("itemGroup.gemmod.gems"));

        // 4 gemmod entries in batches of 3, and 13 config options of dravefen
        assertEquals(2 + 5, requests.size());
        JsonObject first = requests.get(0);
        assertEquals("deepseek-chat", first.get("model").getAsString());
        assertEquals("json_object", first.getAsJsonObject("response_format").get("type").getAsString());
        assertTrue(first.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString().contains("zh_cn"));
        assertEquals("Bearer test-key", auths.get(0));

        String lang = Files.readString(Path.of("config/dravefen/pack/assets/gemmod/lang/zh_cn.json"));
        assertTrue(lang.contains("\"item.gemmod.ruby_sword\": \"译:Ruby Sword\""), lang);
        try (ZipFile zip = new ZipFile("resourcepacks/DeepSeek_AI_Translations.zip")) {
            assertTrue(zip.getEntry("pack.mcmeta") != null && zip.getEntry("assets/gemmod/lang/zh_cn.json") != null);
        }
        assertTrue(Files.readString(Path.of("options.txt")).contains("resourcePacks:[\"file/DeepSeek_AI_Translations.zip\",\"vanilla\"]"));
        assertTrue(Files.readString(Path.of("config/dravefen/translations_cache.json")).contains("译:Ruby Sword"));
        // 17 is the 4 gemmod entries plus the 13 config options, all translated.
        tickUntil(() -> chatHas("Translated 17 of 17 entries"));
    }

    @Test
    @Order(3)
    void failedBatchIsRetriedAndGivenUpAfterMaxRetries() throws Exception {
        // Left now: the three keys the jar's zh_cn lacks, in one batch
        translateWhileFailing(2, 2);
        // Two failures and one success make 3 requests for the single batch.
        assertEquals(3, requests.size());
        assertTrue(chatHas("Translated 3 of 3 entries"));

        translateWhileFailing(1, 100);
        // With max_retries 1 there are two attempts, both fail with 500, and the batch is skipped.
        assertEquals(2, requests.size());
        assertTrue(TranslationProgress.get().getRecentLogs().stream().anyMatch(l -> l.startsWith("✗ gemmod: HTTP 500")));
        tickUntil(() -> chatHas("Translated 0 of 3 entries, 1 batches failed"));
        // The leftover failures are cleared so they cannot leak into later runs.
        failNext.set(0);
    }

    /** A translate run with max_retries set and the next requests failing. */
    private static void translateWhileFailing(int maxRetries, int failures) throws Exception {
        ModConfig.maxRetries.set(maxRetries);
        // Clearing requests lets each run count only its own calls.
        requests.clear();
        failNext.set(failures);
        Main.type("/deepseek translate");
        tickUntil(() -> TranslationProgress.get().isDone());
    }
}
