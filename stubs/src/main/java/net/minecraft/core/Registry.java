// Stand-in for Minecraft 1.20.1's Registry (the game is not served here): entries in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public void register(ResourceLocation key, T value) {
        byKey.put(key, value);
        keys.put(value, key);
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) { return keys.get(value); }

    @Override
    public Iterator<T> iterator() { return byKey.values().iterator(); }
}
