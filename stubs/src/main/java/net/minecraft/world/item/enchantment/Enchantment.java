// Stand-in for Minecraft 1.20.1's Enchantment (the game is not served here): only its description id.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String descriptionId;

    public Enchantment(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_44704_() { return descriptionId; }
}
