// Stand-in for Minecraft 1.20.1's EntityType (the game is not served here): only its description id.
package net.minecraft.world.entity;

public class EntityType<T> {
    private final String descriptionId;

    public EntityType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_20675_() { return descriptionId; }
}
