// Stand-in for Minecraft 1.20.1's Component (the game is not served here).
package net.minecraft.network.chat;

public class Component {
    private final ComponentContents contents;

    public Component(ComponentContents contents) {
        this.contents = contents;
    }

    /** literal */
    public static Component m_237113_(String text) {
        return new Component(() -> text);
    }

    /** getContents */
    public ComponentContents m_214077_() { return contents; }

    public String getString() { return contents.text(); }
}
