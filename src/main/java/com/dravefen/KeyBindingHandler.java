/*
 * Defines two key mappings on the same key code: TRANSLATE_KEY with no modifier and SCAN_KEY with
 * Control. They are registered on the MOD bus during RegisterKeyMappingsEvent. A separate
 * FORGE-bus listener checks them on every key event and starts a full translation or a scan-only
 * pass through TranslateCommand. Presses are ignored when mc.f_91074_ is null, when mc.f_91080_ is
 * set, or while TranslationProgress reports an active run.
 */
package com.dravefen;

import com.dravefen.command.TranslateCommand;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 按键绑定 — K 触发翻译，Ctrl+K 仅扫描
 */
@Mod.EventBusSubscriber(modid = DraveFenMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyBindingHandler {

    /**
     * IN_GAME conflict context limits the mapping to gameplay input, so it doesn't clash with GUI
     * key handling.
     */
    public static final KeyMapping TRANSLATE_KEY = new KeyMapping(
            "key.dravefen.translate",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            75, // K 键
            "key.categories.dravefen"
    );

    /**
     * Shares key code 75 with TRANSLATE_KEY; only KeyModifier.CONTROL tells the two mappings
     * apart.
     */
    public static final KeyMapping SCAN_KEY = new KeyMapping(
            "key.dravefen.scan",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            75, // Ctrl+K
            "key.categories.dravefen"
    );

    /**
     * Mappings must be registered here to appear in the controls menu and to receive click events.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TRANSLATE_KEY);
        event.register(SCAN_KEY);
    }


    @Mod.EventBusSubscriber(modid = DraveFenMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class KeyPressListener {

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // Fetched before the guards because the null and screen checks below read its fields.
            Minecraft mc = Minecraft.m_91087_();
            // Clicks are consumed before the checks, so an ignored press can't fire on a later
            // key event. The translate mapping is tested first.
            boolean translate = TRANSLATE_KEY.m_90859_();
            boolean scan = SCAN_KEY.m_90859_();
            // Returns after the clicks were already read, so a press made in these states is
            // discarded instead of kept for later.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;
            // An active run means status SCANNING, TRANSLATING or WRITING, so a second run can't
            // start on top of one in progress.
            if (TranslationProgress.get().isActive()) return;

            // At most one action runs per key event.
            if (translate) {
                // Translation takes priority, so if both mappings report a click on the same
                // event, only the translate action runs.
                TranslateCommand.runTranslate();
            } else if (scan) {
                TranslateCommand.runScanOnly();
            }
        }
    }
}
