// Stand-in for the DeepSeek chat API (it can't be reached here): POST /v1/chat/completions on 127.0.0.1 at
// the port given as the argument. The last user message must hold a JSON object (key -> English text); the
// answer holds, as the real API does in JSON output mode, a JSON object with the same keys in
// choices[0].message.content, each value turned into Chinese word by word from a small glossary (unknown
// words stay as they are). A missing Bearer key gets 401.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepSeekServer {
    private static final Gson GSON = new Gson();
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+|[^A-Za-z]+");
    private static final Map<String, String> GLOSSARY = Map.ofEntries(
            Map.entry("ruby", "红宝石"), Map.entry("sapphire", "蓝宝石"), Map.entry("gem", "宝石"),
            Map.entry("block", "块"), Map.entry("ore", "矿石"), Map.entry("ingot", "锭"), Map.entry("dust", "粉"),
            Map.entry("sword", "剑"), Map.entry("pickaxe", "镐"), Map.entry("axe", "斧"), Map.entry("shovel", "锹"),
            Map.entry("helmet", "头盔"), Map.entry("boots", "靴子"), Map.entry("armor", "盔甲"),
            Map.entry("shield", "盾牌"), Map.entry("bow", "弓"), Map.entry("arrow", "箭"), Map.entry("iron", "铁"),
            Map.entry("gold", "金"), Map.entry("golden", "金"), Map.entry("copper", "铜"), Map.entry("stone", "石头"),
            Map.entry("crystal", "水晶"), Map.entry("magic", "魔法"), Map.entry("fire", "火焰"), Map.entry("ice", "冰"),
            Map.entry("frost", "霜"), Map.entry("dragon", "龙"), Map.entry("golem", "傀儡"), Map.entry("slime", "史莱姆"),
            Map.entry("zombie", "僵尸"), Map.entry("potion", "药水"), Map.entry("speed", "速度"),
            Map.entry("strength", "力量"), Map.entry("poison", "剧毒"), Map.entry("luck", "幸运"),
            Map.entry("tools", "工具"), Map.entry("items", "物品"), Map.entry("item", "物品"),
            Map.entry("blocks", "方块"), Map.entry("enable", "启用"), Map.entry("show", "显示"),
            Map.entry("max", "最大"), Map.entry("distance", "距离"), Map.entry("spawn", "生成"),
            Map.entry("rate", "速率"), Map.entry("chance", "几率"));

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", DeepSeekServer::handle);
        server.start();
        System.out.println("DeepSeek stand-in listening on http://127.0.0.1:" + port + "/v1");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-blank token after "Bearer " is accepted here, while the real API also
            // answers 401 to a key it does not know.
            if (auth == null || !auth.matches("Bearer \\S+")) {
                send(ex, 401, error("Authentication Fails: no API key was given", "authentication_error"));
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, error("Method not allowed", "invalid_request_error"));
                return;
            }
            JsonObject request;
            JsonObject entries = null;
            try {
                request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // Only the content of the last user message is read, and system prompts and
                // options such as response_format are ignored; the real API has its model follow
                // them.
                for (JsonElement m : request.getAsJsonArray("messages")) {
                    if (m.getAsJsonObject().get("role").getAsString().equals("user")) {
                        entries = JsonParser.parseString(m.getAsJsonObject().get("content").getAsString()).getAsJsonObject();
                    }
                }
                if (entries == null) throw new IllegalArgumentException("no user message");
            } catch (RuntimeException e) {
                send(ex, 400, error("Invalid request: " + e.getMessage(), "invalid_request_error"));
                return;
            }
            JsonObject translated = new JsonObject();
            entries.entrySet().forEach(e -> translated.addProperty(e.getKey(), translate(e.getValue().getAsString())));

            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", GSON.toJson(translated));
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject response = new JsonObject();
            response.addProperty("id", "standin-" + System.nanoTime());
            response.addProperty("object", "chat.completion");
            response.addProperty("created", System.currentTimeMillis() / 1000);
            // The requested model name is echoed back without a check, and no usage block with
            // token counts is added, whereas the real API rejects an unknown model and reports
            // usage.
            response.add("model", request.get("model"));
            response.add("choices", choices);
            System.out.println("Translated " + translated.size() + " entries");
            send(ex, 200, response);
        }
    }

    /** Word by word from the glossary; spaces next to a Chinese word are dropped. */
    static String translate(String english) {
        StringBuilder out = new StringBuilder();
        boolean lastChinese = false;
        String pendingSpace = "";
        Matcher m = WORD.matcher(english);
        while (m.find()) {
            String token = m.group();
            String chinese = GLOSSARY.get(token.toLowerCase());
            if (token.isBlank()) {
                pendingSpace = token;
                continue;
            }
            if (!lastChinese && chinese == null) out.append(pendingSpace);
            out.append(chinese != null ? chinese : token);
            lastChinese = chinese != null;
            pendingSpace = "";
        }
        return out.toString();
    }

    private static JsonObject error(String message, String type) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
