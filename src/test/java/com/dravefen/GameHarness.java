package com.dravefen;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Boots the game stand-in in the working directory (target/game), with this mod from target/classes and
 * the sample mod gemmod in mods/. Each test class runs in a JVM of its own, so each boots once.
 */
final class GameHarness {

    /** gemmod's lang files: zh_cn has one real and one English value, fr_fr one English value, ru_ru one real. */
    static final Map<String, String> SAMPLE_LANGS = Map.of(
            "en_us", "{\"block.gemmod.ruby_block\": \"Ruby Block\", \"item.gemmod.ruby_sword\": \"Ruby Sword\","
                    + " \"item.gemmod.sapphire\": \"Sapphire\", \"itemGroup.gemmod.gems\": \"Gems\"}",
            "zh_cn", "{\"block.gemmod.ruby_block\": \"红宝石块\", \"item.gemmod.ruby_sword\": \"Ruby Sword\"}",
            "fr_fr", "{\"item.gemmod.ruby_sword\": \"Ruby Sword\"}",
            "ru_ru", "{\"block.gemmod.ruby_block\": \"Рубиновый блок\"}");

    /** Empties the game directory, writes the given files (path -> text) and the sample mod jar, and starts the game. */
    static void boot(Map<String, String> files) throws Exception {
        Path game = Paths.get("").toAbsolutePath();
        try (Stream<Path> old = Files.walk(game)) {
            old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(game)).forEach(p -> p.toFile().delete());
        }
        for (var f : files.entrySet()) {
            Files.createDirectories(game.resolve(f.getKey()).getParent());
            Files.writeString(game.resolve(f.getKey()), f.getValue(), StandardCharsets.UTF_8);
        }
        Files.createDirectories(game.resolve("mods"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(game.resolve("mods/gemmod-1.0.jar")))) {
            jar.putNextEntry(new ZipEntry("META-INF/mods.toml"));
            jar.write("modLoader=\"javafml\"\n[[mods]]\nmodId=\"gemmod\"\n".getBytes(StandardCharsets.UTF_8));
            for (var lang : SAMPLE_LANGS.entrySet()) {
                jar.putNextEntry(new ZipEntry("assets/gemmod/lang/" + lang.getKey() + ".json"));
                jar.write(lang.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        Main.start();
    }

    /** Ticks the game until the condition holds, for 10 s at most. */
    static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Main.tick();
            if (condition.getAsBoolean()) return;
        }
        fail("condition not met within 10 s");
    }

    static List<String> chat() {
        return Minecraft.m_91087_().f_91074_.chat;
    }

    static boolean chatHas(String text) {
        return chat().stream().anyMatch(line -> line.contains(text));
    }

    private GameHarness() {}
}
