// Stand-in for Minecraft 1.20.1's Language (the game is not served here): the instance keeps its
// key -> text map in a non-static field, as the game's client language does.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = storage;
    }

    /** getInstance */
    public static Language m_128107_() { return instance; }

    public static void inject(Language language) { instance = language; }

    public String getOrDefault(String key) { return storage.getOrDefault(key, key); }
}
