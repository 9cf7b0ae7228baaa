// Stand-in for Minecraft 1.20.1's ComponentContents (the game is not served here).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text as the player sees it. */
    String text();
}
