// Stand-in for Minecraft 1.20.1's I18n (the game is not served here).
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class I18n {
    /** get: the text for the key in the current language, or the key itself */
    public static String m_118938_(String key, Object... args) {
        String text = Language.m_128107_().getOrDefault(key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + text;
        }
    }
}
