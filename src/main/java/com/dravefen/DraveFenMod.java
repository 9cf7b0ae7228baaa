/*
 * Registers the mod's common and client config specs, saved as "dravefen-common.toml" and
 * "dravefen-client.toml", then registers the mod instance on the Forge event bus. A nested
 * subscriber runs only on the client. It adds the translate and scan client commands through
 * TranslateCommand and starts a scan when a player logs in, but only if autoScanOnJoin is true.
 */
package com.dravefen;

import com.dravefen.command.TranslateCommand;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(DraveFenMod.MOD_ID)
public class DraveFenMod {
    /**
     * Used as the annotation value for every event subscriber in the mod and as the prefix of both
     * config file names.
     */
    public static final String MOD_ID = "dravefen";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both registerConfig calls run during mod construction, so the config values are defined
     * before any event handler reads them.
     */
    public DraveFenMod() {
        // 注册通用与客户端配置
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                com.dravefen.config.ModConfig.COMMON_SPEC,
                MOD_ID + "-common.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT,
                com.dravefen.config.ModConfig.CLIENT_SPEC,
                MOD_ID + "-client.toml");

        // 注册到 Forge 事件总线
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Subscribes to the FORGE bus and is limited to Dist.CLIENT, so command registration and the
     * login hook are never loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {

        @SubscribeEvent
        public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
            // Commands go onto the client-side dispatcher passed in by the event, so they run
            // locally without a server command handler.
            TranslateCommand.register(event.getDispatcher());
            LOGGER.info("DeepSeek Translator commands registered: /deepseek translate, /deepseek scan");
        }

        @SubscribeEvent
        public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // 进入世界时自动扫描
            if (com.dravefen.config.ModConfig.autoScanOnJoin.get()) TranslateCommand.runScanOnly();
        }
    }
}
