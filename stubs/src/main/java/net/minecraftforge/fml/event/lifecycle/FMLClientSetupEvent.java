// Stand-in for Forge 1.20.1 (not served here): enqueued work runs on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        Minecraft.m_91087_().execute(work);
    }
}
