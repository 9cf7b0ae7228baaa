/*
 * Defines two Forge config specs, each built once in the static block: a common spec holding the
 * API endpoint settings, target language, auto-scan switch and the batch and retry limits, and a
 * client spec holding six switches that choose which name categories a scan covers. Each field is
 * assigned from its builder's define call before that builder's build(). The value handles read
 * loaded file values only after Forge registers and loads the spec that owns them.
 */
package com.dravefen.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {

    /**
     * Holds only the six scan_* switches, and is built from its own builder after the common spec.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ForgeConfigSpec COMMON_SPEC;

    /**
     * Non-final handles, assigned only in the static block; get() returns the currently loaded
     * value, so changes to the file are seen on the next call.
     */
    public static ForgeConfigSpec.ConfigValue<String> apiKey;
    public static ForgeConfigSpec.ConfigValue<String> model;
    public static ForgeConfigSpec.ConfigValue<String> apiBaseUrl;
    public static ForgeConfigSpec.ConfigValue<String> targetLanguage;
    public static ForgeConfigSpec.BooleanValue autoScanOnJoin;
    public static ForgeConfigSpec.IntValue batchSize;
    public static ForgeConfigSpec.IntValue maxRetries;

    public static ForgeConfigSpec.BooleanValue scanEntities;
    public static ForgeConfigSpec.BooleanValue scanBlocks;
    public static ForgeConfigSpec.BooleanValue scanItems;
    public static ForgeConfigSpec.BooleanValue scanTabs;
    public static ForgeConfigSpec.BooleanValue scanEffects;
    public static ForgeConfigSpec.BooleanValue scanEnchantments;

    static {
        // Common config
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        // Both specs push the same "dravefen" table, so every key sits under it in its
        // file. Each push needs its pop before build().
        common.comment("DeepSeek Translator - Common Configuration").push("dravefen");
        apiKey = common.comment("Your DeepSeek API key. Get one at https://platform.deepseek.com/")
                .define("api_key", "");
        model = common.comment("DeepSeek model to use for translations.")
                .define("model", "deepseek-chat");
        apiBaseUrl = common.comment("DeepSeek API base URL. Change only if using a custom/proxy endpoint.")
                .define("api_base_url", "https://api.deepseek.com/v1");
        targetLanguage = common.comment("Minecraft language code to translate into (e.g., zh_cn, ja_jp, ko_kr, fr_fr).")
                .define("target_language", "zh_cn");
        autoScanOnJoin = common.comment("If true, automatically scans for untranslated entries when joining a world.")
                .define("auto_scan_on_join", false);
        // Range 1 to 50 with default 20, so a caller can size a batch without its own bounds
        // check.
        batchSize = common.comment("Number of translation entries to send per API call (1-50).")
                .defineInRange("batch_size", 20, 1, 50);
        // Range 0 to 10 with default 3.
        maxRetries = common.comment("Maximum number of retries if the API call fails.")
                .defineInRange("max_retries", 3, 0, 10);
        common.pop();
        COMMON_SPEC = common.build();

        // Client config
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        client.comment("DeepSeek Translator - Client Configuration").push("dravefen");
        scanEntities = client.comment("Include entity type names in the translation scan.")
                .define("scan_entities", true);
        scanBlocks = client.comment("Include block names in the translation scan.")
                .define("scan_blocks", true);
        scanItems = client.comment("Include item names in the translation scan.")
                .define("scan_items", true);
        scanTabs = client.comment("Include creative mode tab names in the translation scan.")
                .define("scan_tabs", true);
        scanEffects = client.comment("Include status effect names in the translation scan.")
                .define("scan_effects", true);
        scanEnchantments = client.comment("Include enchantment names in the translation scan.")
                .define("scan_enchantments", true);
        // Closes the client push so build() sees a balanced table stack.
        client.pop();
        CLIENT_SPEC = client.build();
    }
}
