// Stand-in for Forge 1.20.1 (not served here): the game draws no overlay of its own, so the registered
// ones are drawn in registration order.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public final List<IGuiOverlay> overlays = new ArrayList<>();

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { overlays.add(overlay); }
}
