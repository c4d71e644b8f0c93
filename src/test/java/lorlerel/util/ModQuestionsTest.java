/*
 * Builds a mods folder from a jar declaring two mods, a jar with no Mod annotation and a file that
 * is not a jar. It then checks that FermiumRegistryAPI and FermiumJarScanner agree with what that
 * folder declares.
 */
package lorlerel.util;

import com.cleanroommc.discovery.TestJars;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import lorlerel.FermiumRegistryAPI;
import net.minecraft.launchwrapper.Launch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModQuestionsTest {

    @Test
    void answersFromTheModsFolder(@TempDir File game) throws IOException {
        Launch.minecraftHome = game;
        // One jar declares two ids, and both count as present.
        TestJars.jar("present.jar", TestJars.mod("a/Present", "present", "Present Mod", "1.2.0", "required-after:lorlerel"), TestJars.mod("a/Second", "second", "Second", "3", ""));
        // A class without Mod gives this jar no entry, so it adds no id.
        TestJars.jar("library.jar", TestJars.type("b/Library"));
        // This file fails to open as a jar; it is logged and skipped, and the checks below still
        // hold.
        Files.writeString(new File(game, "mods/broken.jar").toPath(), "not a jar");

        assertTrue(FermiumRegistryAPI.isModPresent("present"));
        assertFalse(FermiumRegistryAPI.isModPresent("absent"));
        assertTrue(FermiumRegistryAPI.isModNamed("present", "Present Mod"));
        assertFalse(FermiumRegistryAPI.isModNamed("absent", "Present Mod"));
        assertTrue(FermiumRegistryAPI.isModVersionInRange("present", "[1.0,2.0)"));
        assertFalse(FermiumRegistryAPI.isModVersionInRange("present", "[2.0,)"));
        // A malformed range answers false instead of throwing.
        assertFalse(FermiumRegistryAPI.isModVersionInRange("present", "[1.0"));
        assertFalse(FermiumRegistryAPI.isModVersionInRange("absent", "[0,)"));
        assertTrue(FermiumRegistryAPI.isModPresent("present", "Present Mod", "[1.0,)"));
        // Null for name and range means only presence is checked.
        assertTrue(FermiumRegistryAPI.isModPresent("present", null, null));
        assertFalse(FermiumRegistryAPI.isModPresent("present", "Other", null));
        assertTrue(FermiumJarScanner.isModPresent("second"));

        assertEquals(Set.of("present", "second"), FermiumJarScanner.presentMods.keySet());
        // ModInfo takes its fields in the order id, version, name.
        assertEquals(new ModInfo("present", "1.2.0", "Present Mod"), FermiumJarScanner.presentMods.get("present"));
        assertNull(FermiumJarScanner.presentMods.get("absent"));
        // Copied into a set because the order of the values is not part of the check.
        assertEquals(Set.of(new ModInfo("second", "3", "Second"), new ModInfo("present", "1.2.0", "Present Mod")), Set.copyOf(FermiumJarScanner.presentMods.values()));
    }
}
