/*
 * Builds debug-overlay biome labels, caching each one: the biome's name followed by its owning
 * mod's display name, or by the registry namespace when no loaded mod uses that id.
 */
package com.cleanroommc.client;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Map;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;

import unnamed.Biome;
import unnamed.ResourceLocation;

public final class DebugOverlayHooks {

    /**
     * Reference map keys compare biome instances by identity, and entries are never removed.
     */
    private static final Map<Biome, String> BIOME_DISPLAY_NAMES = new Reference2ObjectOpenHashMap<>();

    private DebugOverlayHooks() {}

    public static String formatBiome(Biome biome) {
        return BIOME_DISPLAY_NAMES.computeIfAbsent(biome, DebugOverlayHooks::computeBiomeDisplayName);
    }

    private static String computeBiomeDisplayName(Biome biome) {
        ResourceLocation name = biome.getRegistryName();
        if (name == null) {
            // Without a registry name there is no namespace to look up, so no owner suffix is
            // added.
            return biome.getName();
        }
        ModContainer mod = Loader.instance().getIndexedModList().get(name.getNamespace());
        String owner = mod != null ? mod.getName() : name.getNamespace();
        return biome.getName() + " (" + owner + ")";
    }
}
