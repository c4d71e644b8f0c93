/*
 * Tests ConditionalMixin's builder end to end, where every chain ends in register. A configuration
 * counts as added only if it appears in Mixins.getConfigs. All tests share that global list, so
 * each one uses its own name prefix and filters with added. setUp points Launch.minecraftHome at a
 * temporary folder and writes one mod jar and one config file before any test runs. The mod rules
 * then see present at version 1.2.0, and the options see config/demo.cfg.
 */
package com.cleanroommc.cleanmix;

import com.cleanroommc.discovery.TestJars;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.common.config.Config;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.Mixins;

import static com.cleanroommc.cleanmix.ConditionalMixin.of;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConditionalMixinTest {

    /**
     * Static because the BeforeAll method is static; one folder serves every test in the class.
     */
    @TempDir
    static File game;

    @BeforeAll
    static void setUp() throws IOException {
        Launch.minecraftHome = game;
        TestJars.jar("present.jar", TestJars.mod("a/Present", "present", "Present Mod", "1.2.0", ""));
        File config = new File(game, "config/demo.cfg");
        config.getParentFile().mkdirs();
        // The key a=b is quoted and true, plain is false, and twice is false under general but
        // TRUE under other.
        Files.writeString(config.toPath(), "general {\n    B:\"a=b\"=true\n    B:plain=false\n    B:twice=false\n}\n\nother {\n    B:twice=TRUE\n}\n");
    }

    /** The configurations of this test that reached Mixin, in order. */
    private static List<String> added(String prefix) {
        return Mixins.getConfigs().stream().filter(config -> config.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    void optionsAreReadFromTheConfigFile() {
        // The last argument is the fallback: file.default is added through its true fallback, and
        // file.missing is left out through false, because absent.cfg does not exist.
        of("file.quoted").option("demo", "a=b", false).register();
        of("file.plain").option("demo", "plain", true).register();
        // The test expects this one added, so the TRUE under other decides, with case ignored.
        of("file.twice").option("demo", "twice", false).register();
        of("file.default").option("demo", "unset", true).register();
        of("file.missing").option("absent", "unset", false).register();
        // Only the configurations whose options are true are added, and they keep their
        // registration order.
        assertEquals(List.of("file.quoted", "file.twice", "file.default"), added("file."));
    }

    @Config
    public static final class Settings {
        public static boolean on = true;
        public static boolean off;
        public static Boolean boxed = true;
        /**
         * boxed is not a primitive boolean and instance is not static; the test below expects both
         * to be rejected.
         */
        public boolean instance = true;
    }

    public static final class Unannotated {
        public static boolean on = true;
    }

    @Test
    void optionsAreReadFromConfigClasses() {
        of("field.on").option(Settings.class, "on").register();
        of("field.off").option(Settings.class, "off").register();
        // on is true and off defaults to false, so only field.on is added.
        assertEquals(List.of("field.on"), added("field."));
        // Without Config on the class the call fails at once, and the message names the class by
        // its binary name.
        assertEquals("com.cleanroommc.cleanmix.ConditionalMixinTest$Unannotated is not annotated with @Config", assertThrows(IllegalArgumentException.class, () -> of("x").option(Unannotated.class, "on")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> of("x").option(Settings.class, "boxed"));
        assertThrows(IllegalArgumentException.class, () -> of("x").option(Settings.class, "instance"));
        assertThrows(IllegalArgumentException.class, () -> of("x").option(Settings.class, "missing"));
    }

    @Test
    void modRulesDecideAgainstTheDiscoveredMods() {
        // Version 1.2.0 lies inside [1.0,2.0) and the name matches, so every condition holds and
        // the configuration is added.
        of("rule.requires").requires("present").named("Present Mod").version("[1.0,2.0)").register();
        of("rule.wrongName").requires("present").named("Other").register();
        of("rule.wrongVersion").requires("present").version("[2.0,)").register();
        // orWarn only changes how the failure is reported; the configuration is still left out.
        of("rule.absent").requires("absent").orWarn().register();
        of("rule.conflicts").conflicts("present").register();
        // The range narrows the conflict to 2.0 and above; 1.2.0 is outside it, so
        // rule.conflictsRange is added.
        of("rule.conflictsRange").conflicts("present").version("[2.0,)").register();
        // Recommends and discourages never block registration, even when unmet.
        of("rule.recommends").recommends("absent").discourages("present").because("only logs").register();
        of(false, "rule.condition").register();
        assertEquals(List.of("rule.requires", "rule.conflictsRange", "rule.recommends"), added("rule."));
        // named must follow a rule such as requires; on its own it throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> of("x").named("Present Mod"));
        // A malformed range throws at version(), unlike the discoverer's range check, which
        // returns false.
        assertThrows(IllegalArgumentException.class, () -> of("x").requires("present").version("[1.0"));
    }

    @Test
    void unmetCrashRulesCrashTogether() {
        // Both rules are unmet and both crash, but only one exception is raised, and it names
        // both.
        IllegalStateException crash = assertThrows(IllegalStateException.class, () -> of("crash").requires("absent").because("needed").orCrash().discourages("present").orCrash().register());
        // The reason given by because appears in parentheses, and the parts are joined with ",
        // and".
        assertEquals("[crash] needs absent (needed), and conflicts with present.", crash.getMessage());
        assertEquals(List.of(), added("crash"));
    }
}
