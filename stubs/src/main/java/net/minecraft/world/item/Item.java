// Stand-in for Minecraft 1.20.1's Item (the game is not served here): only its description id.
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;

    public Item(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_5524_() { return descriptionId; }
}
