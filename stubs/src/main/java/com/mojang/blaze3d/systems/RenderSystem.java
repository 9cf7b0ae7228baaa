// Stand-in for Minecraft's RenderSystem (the game is not served here): Java2D always blends by alpha,
// so these switches have nothing to do.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() { }
    public static void disableBlend() { }
}
