// Stand-in for Minecraft 1.20.1's MobEffect (the game is not served here): only its description id.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_19481_() { return descriptionId; }
}
