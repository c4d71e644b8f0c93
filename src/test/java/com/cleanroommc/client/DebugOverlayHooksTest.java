/*
 * Checks the debug overlay's biome label. A biome whose registry name has a namespace shows the
 * name of the mod indexed under that namespace, or the bare namespace when no mod is indexed. A
 * biome without a registry name shows only its display name.
 */
package com.cleanroommc.client;

import net.minecraftforge.fml.common.DummyModContainer;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModMetadata;

import org.junit.jupiter.api.Test;

import unnamed.Biome;
import unnamed.ResourceLocation;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DebugOverlayHooksTest {

    @Test
    void namesTheOwnerOfTheBiome() {
        ModMetadata metadata = new ModMetadata();
        metadata.modId = "owner";
        metadata.name = "Owner Mod";
        Loader.instance().getIndexedModList().put("owner", new DummyModContainer(metadata));
        Biome owned = new Biome("Plains", new ResourceLocation("owner:plains"));

        assertEquals("Plains (Owner Mod)", DebugOverlayHooks.formatBiome(owned));
        assertEquals("Desert (other)", DebugOverlayHooks.formatBiome(new Biome("Desert", new ResourceLocation("other:desert"))));
        assertEquals("Void", DebugOverlayHooks.formatBiome(new Biome("Void", null)));
        Loader.instance().getIndexedModList().clear();
        // After the index is cleared, the same Biome object still shows Owner Mod, while an equal
        // new Biome falls back to owner. So the owner's name stays with each Biome instance once
        // it has been looked up.
        assertEquals("Plains (Owner Mod)", DebugOverlayHooks.formatBiome(owned));
        assertEquals("Plains (owner)", DebugOverlayHooks.formatBiome(new Biome("Plains", new ResourceLocation("owner:plains"))));
    }
}
