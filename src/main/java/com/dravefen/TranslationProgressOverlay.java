/*
 * Draws a progress box centred at the top of the screen, registered as a GUI overlay above the
 * chat panel. Each frame render polls the TranslationProgress singleton and draws nothing while it
 * is IDLE. After DONE or ERROR it keeps the box for four seconds, then calls reset, which returns
 * the singleton to IDLE and hides the box. The static doneShowUntil holds that deadline between
 * frames and is read and written only by render. The box holds a status line, the current message,
 * the newest log line, and a bar with a percentage that is drawn only once totalToTranslate is
 * positive.
 */
package com.dravefen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 翻译进度浮动窗口 — 顶部居中悬浮窗
 * <p>
 * 显示翻译进度条、状态文字和最近日志。
 * 翻译完成或出错后显示 4 秒自动消失。
 */
public class TranslationProgressOverlay {

    /**
     * The fixed box size drives the layout: text sits PADDING from the top-left, and the bar sits
     * PADDING above the bottom edge.
     */
    private static final int BOX_WIDTH = 280;
    private static final int BOX_HEIGHT = 72;
    private static final int BAR_HEIGHT = 10;
    private static final int PADDING = 8;

    // ARGB 颜色
    private static final int BG_COLOR = 0xFF1A1A2E;
    private static final int BAR_BG = 0xFF3D3D5C;
    private static final int BAR_FILL = 0xFF6C63FF;
    private static final int BAR_FILL_DONE = 0xFF4ECB71;
    private static final int BAR_FILL_ERROR = 0xFFE85D75;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xFFAAAAAA;

    // 完成提示显示截止时间（毫秒时间戳）
    private static long doneShowUntil = 0;

    @Mod.EventBusSubscriber(modid = com.dravefen.DraveFenMod.MOD_ID,
            value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            // The lambda drops the screen size it is given; render reads the window width itself.
            event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "translation_progress",
                    (gui, graphics, partialTick, screenW, screenH) ->
                            render(graphics, partialTick));
        }
    }

    private static void render(GuiGraphics graphics, float partialTick) {
        TranslationProgress progress = TranslationProgress.get();

        // ─── 可见性判断 ───
        if (progress.getStatus() == TranslationProgress.Status.IDLE) {
            // Clearing here means the next DONE or ERROR starts a fresh four-second window.
            doneShowUntil = 0;
            return;
        }

        if (progress.isDone() || progress.isError()) {
            // The deadline is armed on the first frame that sees DONE or ERROR. Example: first
            // seen at 10,000 ms, it is hidden on the first frame after 14,000 ms.
            if (doneShowUntil == 0) {
                doneShowUntil = System.currentTimeMillis() + 4000;
            }
            if (System.currentTimeMillis() > doneShowUntil) {
                // Resetting to IDLE hides the box, and the IDLE branch above handles every later
                // frame until a new run starts.
                progress.reset();
                doneShowUntil = 0;
                return;
            }
        } else {
            // Any active status clears a leftover deadline, so a run started within the four
            // seconds isn't cut short.
            doneShowUntil = 0;
        }

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        int screenW = mc.m_91268_().m_85445_();

        // ─── 窗口位置：顶部居中 ───
        int x = (screenW - BOX_WIDTH) / 2;
        int y = 30;

        RenderSystem.enableBlend();
        // 背景
        graphics.m_280509_(x, y, x + BOX_WIDTH, y + BOX_HEIGHT, BG_COLOR);
        RenderSystem.disableBlend();

        // 边框
        graphics.m_280509_(x, y, x + BOX_WIDTH, y + 1, BAR_FILL);
        graphics.m_280509_(x, y + BOX_HEIGHT - 1, x + BOX_WIDTH, y + BOX_HEIGHT, BAR_FILL);

        // ─── 第 1 行：状态行 ───
        String statusIcon;
        // IDLE never reaches this point because of the early return, so default only guards an
        // unlisted status.
        switch (progress.getStatus()) {
            case SCANNING -> statusIcon = "\uD83D\uDD0D";
            case TRANSLATING -> statusIcon = "\uD83C\uDF10";
            case WRITING -> statusIcon = "\uD83D\uDCBE";
            case DONE -> statusIcon = "\u2705";
            case ERROR -> statusIcon = "\u274C";
            default -> statusIcon = "";
        }
        int tx = x + PADDING;
        int ty = y + PADDING;
        graphics.m_280056_(font, statusIcon + " DeepSeek Translator", tx, ty, TEXT_COLOR, false);

        // ─── 第 2 行：消息 ───
        String msg = progress.getMessage();
        // Longer messages are cut to 45 characters plus "...", 48 in total, to fit inside the box.
        if (msg.length() > 48) msg = msg.substring(0, 45) + "...";
        graphics.m_280056_(font, msg, tx, ty + 14, TEXT_DIM, false);

        // ─── 第 3 行：最近日志 ───
        int ly = ty + 28;
        List<String> logs = progress.getRecentLogs();
        if (!logs.isEmpty()) {
            String lastLog = logs.get(logs.size() - 1);
            // Cut to 47 characters plus "...", 50 in total.
            if (lastLog.length() > 50) lastLog = lastLog.substring(0, 47) + "...";
            // The colour depends only on the line's first character: one marker gives the error
            // colour, another the done colour, and anything else is dim.
            int logColor = lastLog.startsWith("\u2717") ? BAR_FILL_ERROR :
                           lastLog.startsWith("\u2714") ? BAR_FILL_DONE : TEXT_DIM;
            graphics.m_280056_(font, lastLog, tx, ly, logColor, false);
        }

        // ─── 进度条 ───
        if (progress.getTotalToTranslate() > 0) {
            // With y = 30 the bar spans y 84 to 94 and is 264 pixels wide (280 minus two 8-pixel
            // paddings).
            int barY = y + BOX_HEIGHT - PADDING - BAR_HEIGHT;
            int barX = x + PADDING;
            int barW = BOX_WIDTH - PADDING * 2;

            // 背景条
            graphics.m_280509_(barX, barY, barX + barW, barY + BAR_HEIGHT, BAR_BG);

            // 填充条
            float pct = progress.getProgress();
            // At least 1 pixel is always drawn: pct 0 gives 1, and pct 0.375 gives (int)(264 ×
            // 0.375) = 99.
            int fillW = Math.max(1, (int)(barW * pct));
            int fillColor = progress.isDone() ? BAR_FILL_DONE :
                            progress.isError() ? BAR_FILL_ERROR : BAR_FILL;

            RenderSystem.enableBlend();
            graphics.m_280509_(barX, barY, barX + fillW, barY + BAR_HEIGHT, fillColor);
            RenderSystem.disableBlend();

            // 百分比文字
            String pctText = (int)(pct * 100) + "%";
            int pctTextW = font.m_92895_(pctText);
            // Centred over the bar using the text's measured pixel width.
            graphics.m_280056_(font, pctText,
                    barX + (barW - pctTextW) / 2, barY + 1, TEXT_COLOR, false);

            // 数量文字
            String countText = progress.getTranslatedSoFar() + " / " + progress.getTotalToTranslate() + " entries";
            // Drawn 11 pixels above the bar, in the space left below the log line.
            graphics.m_280056_(font, countText, barX, barY - 11, TEXT_DIM, false);
        }
    }
}
