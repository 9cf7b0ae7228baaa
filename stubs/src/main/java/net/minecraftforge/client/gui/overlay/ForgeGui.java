// Stand-in for Forge 1.20.1 (not served here): the in-game GUI handed to overlays.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
