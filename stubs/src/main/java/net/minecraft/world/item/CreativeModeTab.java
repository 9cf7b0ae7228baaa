// Stand-in for Minecraft 1.20.1's CreativeModeTab (the game is not served here): only its title.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    /** getDisplayName */
    public Component m_40786_() { return displayName; }
}
