// Stand-in for Minecraft 1.20.1's LocalPlayer (the game is not served here): chat goes to standard output.
package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    /** Every chat line shown to this player, oldest first. */
    public final List<String> chat = new CopyOnWriteArrayList<>();

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        chat.add(text);
        System.out.println("[CHAT] " + text);
    }
}
