/*
 * Chains every builder call of ConditionalMixin and checks that Mixins registers only the config
 * whose conditions all hold. The mod present is in a jar at version 1.2.0; absent is not.
 */
package zone.rong.mixinbooter.util;

import com.cleanroommc.discovery.TestJars;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.common.config.Config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.Mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConditionalMixinTest {

    @Config
    public static final class Settings {
        /**
         * Stays true during the test, since the ConfigManager in the stubs never syncs fields with
         * a file.
         */
        public static boolean on = true;
    }

    @Test
    void forwardsEveryCallToCleanMix(@TempDir File game) throws IOException {
        Launch.minecraftHome = game;
        TestJars.jar("present.jar", TestJars.mod("a/Present", "present", "Present Mod", "1.2.0", ""));
        new File(game, "config").mkdirs();
        Files.writeString(new File(game, "config/demo.cfg").toPath(), "B:on=true\n");
        ConditionalMixin.of("forwarded").option("demo", "on", false).option(Settings.class, "on").requires("present").named("Present Mod").version("[1.0,)").recommends("absent").because("reason").orWarn().register();
        // Skipped because it conflicts with present, which is installed.
        ConditionalMixin.of(true, "skipped").conflicts("present").register();
        // An unmet requirement with orCrash throws instead of skipping.
        assertThrows(IllegalStateException.class, () -> ConditionalMixin.of("crash").requires("absent").orCrash().register());
        assertEquals(Set.of("forwarded"), Mixins.getConfigs());
    }
}
