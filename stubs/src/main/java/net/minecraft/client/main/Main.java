package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.MixinAgent;
import net.minecraft.class_2378;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Stand-in for the game's start, run with the agent on (which has already called the mods'
 * entrypoints): applies every mixin, then prints what was registered and the config folder.
 */
public final class Main {
    private Main() {
    }

    /**
     * Unlike the game's main, the arguments are ignored and no window or game loop starts; it
     * returns once everything is printed.
     */
    public static void main(String[] args) throws IOException {
        MixinAgent.applyAll();
        System.out.println("Mixins applied: " + FabricLoader.getInstance().getMixinConfigs());
        print("block", class_7923.field_41175);
        print("item", class_7923.field_41178);
        print("block entity type", class_7923.field_41181);
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198).invoker().modifyEntries(entries);
        System.out.println("Creative tab " + class_7706.field_40198 + " lists " + entries.items.size() + " item(s)");
        Path configDir = FabricLoader.getInstance().getConfigDir();
        try (Stream<Path> files = Files.list(configDir)) {
            files.forEach(file -> System.out.println("Config: " + file.toAbsolutePath().normalize()));
        }
    }

    private static void print(String kind, class_2378<?> registry) {
        registry.entries.keySet().forEach(id -> System.out.println("Registered " + kind + ": " + id));
    }
}
