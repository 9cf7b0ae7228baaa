// Stand-in for Minecraft 1.20.1's Block (the game is not served here): only its description id.
package net.minecraft.world.level.block;

public class Block {
    private final String descriptionId;

    public Block(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_7705_() { return descriptionId; }
}
