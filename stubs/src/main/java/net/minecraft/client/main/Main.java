// Stand-in for Minecraft 1.20.1's client launcher with Forge's mod loading (neither is served here). It does
// the host's part only: finds mods through META-INF/mods.toml, registers their subscribers, fills registries
// and language from their lang files and the enabled packs, constructs them, posts the startup events, then
// ticks 20 times a second and takes typed lines: join, /command, K, Ctrl+K, F2, quit.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    private static final Gson GSON = new Gson();
    private static final EventBus MOD_BUS = new EventBus();
    private static final List<KeyMapping> keyMappings = new ArrayList<>();
    private static final List<IGuiOverlay> overlays = new ArrayList<>();
    private static final List<Class<?>> modClasses = new ArrayList<>();
    private static CommandDispatcher<CommandSourceStack> dispatcher;
    /** The GUI frame, drawn again every tick. */
    private static final BufferedImage frame = new BufferedImage(Window.GUI_WIDTH, Window.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Game started. Type: join, /deepseek scan, /deepseek translate, K, Ctrl+K, F2, quit");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (IOException ignored) { }
            lines.add("quit");
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // One typed line a tick, so a piped line sees the frames and tasks of the lines before it
            String line = lines.poll();
            if ("quit".equals(line)) System.exit(0);
            if (line != null) type(line);
            tick();
            Thread.sleep(50);
        }
    }

    /** Everything the game does before its first tick. */
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path gameDir = FMLPaths.GAMEDIR.get();
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Files.createDirectories(FMLPaths.MODSDIR.get());

        Path options = gameDir.resolve("options.txt");
        // A new options file holds only the lang and resourcePacks lines, unlike the game's, which
        // writes out every option.
        if (!Files.exists(options)) Files.writeString(options, "lang:en_us\nresourcePacks:[\"vanilla\"]\n");
        String lang = "en_us";
        List<String> packs = List.of();
        for (String line : Files.readAllLines(options, StandardCharsets.UTF_8)) {
            if (line.startsWith("lang:")) lang = line.substring(5).trim();
            if (line.startsWith("resourcePacks:")) packs = GSON.fromJson(line.substring(14), new TypeToken<List<String>>() {}.getType());
        }

        // Mods: every class path root or mods/*.jar holding META-INF/mods.toml
        List<URL> jars = new ArrayList<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(FMLPaths.MODSDIR.get(), "*.jar")) {
            for (Path jar : dir) jars.add(jar.toUri().toURL());
        }
        URLClassLoader loader = new URLClassLoader(jars.toArray(URL[]::new), Main.class.getClassLoader());
        List<Path> modRoots = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path root = rootOf(url.toURI());
            modRoots.add(root);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    registerClass(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                }
            }
        }

        // Language: en_us, then the chosen language, each from the mods and then from the enabled packs
        List<Path> roots = new ArrayList<>(modRoots);
        for (String pack : packs) {
            Path file = gameDir.resolve("resourcepacks").resolve(pack.replaceFirst("^file/", ""));
            // Only file/ packs are read, so the vanilla pack adds no lang entries here, unlike the
            // game, where it supplies the game's own text.
            if (!pack.startsWith("file/") || !Files.exists(file)) continue;
            roots.add(Files.isDirectory(file) ? file : FileSystems.newFileSystem(file).getPath("/"));
        }
        Map<String, String> storage = new HashMap<>();
        for (String code : lang.equals("en_us") ? List.of("en_us") : List.of("en_us", lang)) {
            for (Path root : roots) {
                if (!Files.isDirectory(root.resolve("assets"))) continue;
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(root.resolve("assets"))) {
                    for (Path ns : namespaces) {
                        Path file = ns.resolve("lang/" + code + ".json");
                        if (!Files.exists(file)) continue;
                        Map<String, String> entries = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() {}.getType());
                        if (entries == null) continue; // an empty lang file holds no entries
                        storage.putAll(entries);
                        if (code.equals("en_us") && modRoots.contains(root)) entries.keySet().forEach(Main::registerEntry);
                    }
                }
            }
        }
        Language.inject(new Language(storage));

        for (Class<?> modClass : modClasses) modClass.getDeclaredConstructor().newInstance();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        MOD_BUS.post(keys);
        keyMappings.addAll(keys.mappings);
        RegisterGuiOverlaysEvent guiOverlays = new RegisterGuiOverlaysEvent();
        MOD_BUS.post(guiOverlays);
        overlays.addAll(guiOverlays.overlays);
        MOD_BUS.post(new FMLClientSetupEvent());
        Minecraft.m_91087_().runTasks();
        System.out.println("Loaded " + modRoots.size() + " mods, language " + lang + " (" + storage.size() + " entries)");
    }

    /** One typed line, handled on the main thread. */
    public static void type(String line) throws IOException {
        Minecraft mc = Minecraft.m_91087_();
        if (line.equals("join")) {
            mc.f_91074_ = new LocalPlayer();
            dispatcher = new CommandDispatcher<>();
            MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
            // LoggingIn carries no game mode, player or connection here, unlike Forge's event.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
            System.out.println("Joined a world");
        } else if (line.startsWith("/")) {
            if (dispatcher == null) {
                System.out.println("Not in a world: type join first");
                return;
            }
            try {
                dispatcher.execute(line.substring(1), new CommandSourceStack());
            } catch (CommandSyntaxException e) {
                mc.f_91074_.m_5661_(Component.m_237113_(e.getMessage()), false);
            }
        } else if (line.matches("(Ctrl\\+)?[A-Z]")) {
            // GLFW key codes of letters are their upper-case ASCII codes
            KeyModifier modifier = line.startsWith("Ctrl+") ? KeyModifier.CONTROL : KeyModifier.NONE;
            for (KeyMapping mapping : keyMappings) mapping.press(line.charAt(line.length() - 1), modifier);
            // InputEvent.Key is posted with no key, scan code, action or modifiers, and once per
            // typed letter whichever letter it was; Forge's event carries those values for each
            // GLFW key event.
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
        } else if (line.equals("F2")) {
            // A second F2 within the same second overwrites the earlier file, where the game adds
            // a _1, _2 suffix; only this GUI frame is saved, not the whole window.
            Path file = FMLPaths.GAMEDIR.get().resolve("screenshots/"
                    + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png");
            Files.createDirectories(file.getParent());
            ImageIO.write(frame, "png", file.toFile());
            System.out.println("Saved screenshot as " + file.getFileName());
        } else if (!line.isEmpty()) {
            System.out.println("Unknown input: " + line);
        }
    }

    /** One tick: the queued main-thread tasks, then a frame with every registered overlay. */
    public static void tick() {
        Minecraft.m_91087_().runTasks();
        Graphics2D g = frame.createGraphics();
        GuiGraphics graphics = new GuiGraphics(g);
        // The opaque background covers the whole last frame
        graphics.m_280509_(0, 0, Window.GUI_WIDTH, Window.GUI_HEIGHT, 0xFF6B8CBF);
        // Frames are drawn once per tick with partial tick 0 and a new ForgeGui each time, where
        // the game renders between ticks with the elapsed fraction of the tick.
        for (IGuiOverlay overlay : overlays) overlay.render(new ForgeGui(), graphics, 0f, Window.GUI_WIDTH, Window.GUI_HEIGHT);
        g.dispose();
    }

    public static BufferedImage frame() { return frame; }

    private static Path rootOf(URI modsToml) throws IOException {
        if (!modsToml.getScheme().equals("jar")) return Paths.get(modsToml).getParent().getParent();
        String s = modsToml.toString();
        Path jar = Paths.get(URI.create(s.substring(4, s.indexOf("!/"))));
        return FileSystems.newFileSystem(jar).getPath("/");
    }

    /** @Mod classes are kept for construction; subscribers for the client or no side go on their bus. */
    private static void registerClass(Class<?> c) {
        if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
        Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub != null && Arrays.asList(sub.value()).contains(Dist.CLIENT)) {
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
        }
    }

    /** A lang key shaped type.namespace.path is the description id of a registry entry namespace:path. */
    private static void registerEntry(String key) {
        String[] parts = key.split("\\.");
        // Entries come only from mod en_us keys with exactly three dot-separated parts:
        // item.mymod.gem registers item mymod:gem, while item.mymod.gem.desc is skipped. The game
        // registers entries from code instead.
        if (parts.length != 3) return;
        ResourceLocation id = new ResourceLocation(parts[1], parts[2]);
        switch (parts[0]) {
            case "block" -> BuiltInRegistries.f_256975_.register(id, new Block(key));
            case "item" -> BuiltInRegistries.f_257033_.register(id, new Item(key));
            case "entity" -> BuiltInRegistries.f_256780_.register(id, new EntityType<>(key));
            case "effect" -> BuiltInRegistries.f_256974_.register(id, new MobEffect(key));
            case "enchantment" -> BuiltInRegistries.f_256876_.register(id, new Enchantment(key));
            case "itemGroup" -> BuiltInRegistries.f_279662_.register(id, new CreativeModeTab(new Component(new TranslatableContents(key))));
            default -> { }
        }
    }
}
