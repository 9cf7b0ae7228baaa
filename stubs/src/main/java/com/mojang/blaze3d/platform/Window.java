// Stand-in for Minecraft's Window (the game is not served here): a fixed GUI-scaled size, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    /** getGuiScaledWidth */
    public int m_85445_() { return GUI_WIDTH; }
}
