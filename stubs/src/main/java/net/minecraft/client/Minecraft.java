// Stand-in for Minecraft 1.20.1's client (the game is not served here): the fields and methods the mod
// calls, and the main-thread task queue that the launcher drains every tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player: set when the launcher joins a world */
    public LocalPlayer f_91074_;
    /** screen: the launcher never opens one */
    public Object f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** Runs the task on the main thread at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
