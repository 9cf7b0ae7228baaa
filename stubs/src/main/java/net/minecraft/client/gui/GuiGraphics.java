// Stand-in for Minecraft 1.20.1's GuiGraphics (the game is not served here): draws with Java2D.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

public class GuiGraphics {
    private final Graphics2D g;

    public GuiGraphics(Graphics2D g) {
        this.g = g;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawString: y is the top of the text, as in the game */
    public void m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        g.setFont(font.awtFont);
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 1 + g.getFontMetrics().getAscent());
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + g.getFontMetrics().getAscent());
    }
}
