// Stand-in for Minecraft 1.20.1's KeyMapping with Forge's constructor (the game is not served here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private final KeyModifier modifier;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier,
                      InputConstants.Type type, int keyCode, String category) {
        this.modifier = modifier;
        this.keyCode = keyCode;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The launcher's key press: counts a click when key and modifier are exactly this mapping's. */
    public void press(int keyCode, KeyModifier modifier) {
        if (keyCode == this.keyCode && modifier == this.modifier) clickCount++;
    }
}
