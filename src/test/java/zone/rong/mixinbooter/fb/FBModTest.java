/*
 * Runs FBMod's early and late phases against a mod jar in a temporary game folder. It checks which
 * Mixin configs get registered, and in what order, and which container names reach
 * FMLInjectionData. Each test hands a static scenario to isolated, which reloads this class in a
 * fresh class loader so that all static state starts empty. A scenario calls start first, then
 * queues or removes configs through FermiumRegistryAPI before or after applyEarly and applyLate.
 */
package zone.rong.mixinbooter.fb;

import com.cleanroommc.discovery.TestJars;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lorlerel.FermiumRegistryAPI;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.relauncher.FMLInjectionData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixins;

import static com.cleanroommc.discovery.TestJars.annotation;
import static com.cleanroommc.discovery.TestJars.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FBModTest {

    private static final String CONFIG = "Lfermiumbooter/annotations/MixinConfig;";
    private static final String TOGGLE = "Lfermiumbooter/annotations/MixinConfig$MixinToggle;";
    private static final String COMPAT = "Lfermiumbooter/annotations/MixinConfig$CompatHandling;";
    private static final String COMPAT_CONTAINER = "Lfermiumbooter/annotations/MixinConfig$CompatHandlingContainer;";

    @TempDir
    File game;

    /** Runs the scenario in a class loader of its own, so FBMod, discovery and Mixin start afresh. */
    private void isolated(String scenario) throws Throwable {
        List<URL> classpath = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.add(new File(path).toURI().toURL());
        }
        // With the platform loader as parent, no application class is shared with this test, so
        // every class loads afresh; the loader is closed afterwards.
        try (URLClassLoader loader = new URLClassLoader(classpath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Method method = loader.loadClass(FBModTest.class.getName()).getDeclaredMethod(scenario, File.class);
            method.setAccessible(true);
            method.invoke(null, this.game);
        } catch (InvocationTargetException e) {
            // Rethrows the scenario's own exception, so a failed assertion reaches JUnit
            // unwrapped.
            throw e.getCause();
        }
    }

    /**
     * Call this first in a scenario: it points Launch at the game folder and a fresh, empty
     * LaunchClassLoader, then writes mod.jar with the given classes.
     */
    private static void start(File game, ClassNode... types) throws Exception {
        Launch.minecraftHome = game;
        Launch.classLoader = new LaunchClassLoader(new URL[0]);
        TestJars.jar("mod.jar", types);
    }

    private static ClassNode dependent() {
        // Its required-after entry on lorlerel makes this mod a dependent of the API.
        return TestJars.mod("m/Mod", "dependent", "Dependent", "1.0", "required-after:lorlerel;after:jei@[1.0,)");
    }

    private static List<String> configs() {
        // Copied into a list because the checks compare order, and a set never equals a List.
        return new ArrayList<>(Mixins.getConfigs());
    }

    @Test
    void phasesApplyTheQueuesOfADependentMod() throws Throwable {
        isolated("phases");
    }

    private static void phases(File game) throws Exception {
        // Config named dependent with classloadEarly set and one toggle, core, which is on by
        // default for the early config toggle.core.
        ClassNode config = field(TestJars.type("m/Config", annotation(CONFIG, "name", "dependent", "classloadEarly", true)), "core", annotation(TOGGLE, "earlyMixin", "toggle.core", "defaultValue", true));
        // Static initializer calling enqueueMixin(false, api.early) and then enqueueMixin(true,
        // api.late); api.early being applied by applyEarly shows that the class was initialized.
        MethodNode initializer = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        InsnList code = initializer.instructions;
        for (boolean late : new boolean[] {false, true}) {
            code.add(new InsnNode(late ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
            code.add(new LdcInsnNode(late ? "api.late" : "api.early"));
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "lorlerel/FermiumRegistryAPI", "enqueueMixin", "(ZLjava/lang/String;)V"));
        }
        code.add(new InsnNode(Opcodes.RETURN));
        config.methods.add(initializer);
        start(game, dependent(), config);

        FBMod.applyEarly();
        // The toggle config comes first, then api.early from the initializer; api.late waits for
        // the late phase.
        assertEquals(List.of("toggle.core", "api.early"), configs());
        assertEquals(List.of(FBModContainer.class.getName()), FMLInjectionData.containers);
        ModContainer container = (ModContainer) Class.forName(FMLInjectionData.containers.get(0), true, Launch.classLoader).getConstructor().newInstance();
        assertEquals(List.of("lorlerel", "LorleRel", "1.6.3", "mixinbooter"), List.of(container.getModId(), container.getName(), container.getVersion(), container.getMetadata().parent));
        assertTrue(container.registerBus(null, null));

        FBMod.applyLate();
        // Once the late phase is over, an early request is applied at once and lands after
        // api.late.
        FermiumRegistryAPI.enqueueMixin(false, "api.afterEarly");
        assertEquals(List.of("toggle.core", "api.early", "api.late", "api.afterEarly"), configs());
    }

    @Test
    void withoutDependentsOrApiUseSupportStaysOff() throws Throwable {
        isolated("unsupported");
    }

    private static void unsupported(File game) throws Exception {
        start(game, TestJars.mod("m/Mod", "other", "Other", "1.0", "after:jei"));
        FBMod.applyEarly();
        // These are made after applyEarly decided support is off, so both are dropped, even
        // through applyLate.
        FermiumRegistryAPI.enqueueMixin(false, "dropped.early");
        FermiumRegistryAPI.enqueueMixin(true, "dropped.late");
        FBMod.applyLate();
        assertFalse(FBMod.isEnabled());
        assertEquals(List.of(), configs());
        assertEquals(List.of(), FMLInjectionData.containers);
    }

    @Test
    void aSeparateLorlerelJarStillGetsTheContainer() throws Throwable {
        isolated("separateJar");
    }

    private static void separateJar(File game) throws Exception {
        // A jar declaring the lorlerel mod id itself leaves support off but still gets
        // FBModContainer listed.
        start(game, TestJars.mod("m/Mod", "lorlerel", "LorleRel", "1.6.3", ""));
        FBMod.applyEarly();
        assertFalse(FBMod.isEnabled());
        assertEquals(List.of(FBModContainer.class.getName()), FMLInjectionData.containers);
    }

    @Test
    void apiUseBeforeTheDecisionAloneEnablesSupport() throws Throwable {
        isolated("apiUse");
    }

    private static void apiUse(File game) throws Exception {
        start(game);
        // A null name, a blank name and a null condition: none of these enables support.
        FermiumRegistryAPI.enqueueMixin(false, (String) null);
        FermiumRegistryAPI.enqueueMixin(false, " ");
        FermiumRegistryAPI.enqueueMixin(false, "api.early", null);
        assertFalse(FBMod.isEnabled());
        // A late request with condition true made before applyEarly enables support on its own,
        // with no mod jar; api.early, with its null condition, is never applied.
        FermiumRegistryAPI.enqueueMixin(true, "api.late", true);
        assertTrue(FBMod.isEnabled());
        FBMod.applyEarly();
        FBMod.applyLate();
        assertEquals(List.of("api.late"), configs());
        assertEquals(List.of(FBModContainer.class.getName()), FMLInjectionData.containers);
    }

    @Test
    void requestsForOneConfigurationAreOred() throws Throwable {
        isolated("ored");
    }

    private static void ored(File game) throws Exception {
        start(game, dependent());
        // Requests for one name are ORed: false, a throwing supplier, a null result and true give
        // one entry, applied once.
        FermiumRegistryAPI.enqueueMixin(false, "ored", false);
        FermiumRegistryAPI.enqueueMixin(false, "ored", () -> {
            throw new IllegalStateException("fails");
        });
        FermiumRegistryAPI.enqueueMixin(false, "ored", () -> null);
        FermiumRegistryAPI.enqueueMixin(false, "ored", true);
        // A null result and a throwing supplier both count as false, and the exception does not
        // escape applyEarly.
        FermiumRegistryAPI.enqueueMixin(false, "never", () -> null);
        FermiumRegistryAPI.enqueueMixin(false, "never", () -> {
            throw new IllegalStateException("fails");
        });
        FBMod.applyEarly();
        // After the early decision, an early request is applied at once if its condition is true
        // and dropped if it is false.
        FermiumRegistryAPI.enqueueMixin(false, "afterEarly", true);
        FermiumRegistryAPI.enqueueMixin(false, "afterEarlyOff", false);
        assertEquals(List.of("ored", "afterEarly"), configs());
    }

    @Test
    void removalsBlacklistBeforeAndAfterTheDecision() throws Throwable {
        isolated("removals");
    }

    private static void removals(File game) throws Exception {
        start(game, dependent());
        // Removed before it was ever queued, so the later enqueue of removedBefore has no effect.
        FermiumRegistryAPI.removeMixin("removedBefore");
        FermiumRegistryAPI.enqueueMixin(false, "removedBefore");
        FermiumRegistryAPI.enqueueMixin(false, "kept");
        FBMod.applyEarly();
        assertEquals(List.of("kept"), configs());
        // Queued after the decision and removed right after, and it is still absent from the
        // configs.
        FermiumRegistryAPI.enqueueMixin(false, "removedAfter");
        FermiumRegistryAPI.removeMixin("removedAfter");
        assertEquals(List.of("kept"), configs());
    }

    @Test
    void togglesFollowTheirOptionsAndCompatHandlings() throws Throwable {
        isolated("toggles");
    }

    private static void toggles(File game) throws Exception {
        ClassNode config = TestJars.type("m/Config", annotation(CONFIG, "name", "toggles"));
        field(config, "defaultOn", annotation(TOGGLE, "mixinJson", "t.defaultOn", "defaultValue", true));
        field(config, "defaultOff", annotation(TOGGLE, "earlyMixin", "t.defaultOff"));
        // Off by default; B:fromFile=true in the file turns it on, and although it is a lateMixin,
        // applyEarly applies it.
        field(config, "fromFile", annotation(TOGGLE, "lateMixin", "t.fromFile"));
        field(config, "renamed", annotation(TOGGLE, "earlyMixin", "t.renamed"), annotation("Lnet/minecraftforge/common/config/Config$Name;", "value", "Renamed Option"));
        // The mod absent is missing, so this toggle is turned off; with disableMixin false, as in
        // recommends, it stays on.
        field(config, "requires", toggle("t.requires"), annotation(COMPAT, "modid", "absent"));
        field(config, "recommends", toggle("t.recommends"), annotation(COMPAT, "modid", "absent", "disableMixin", false));
        // Setting desired false against the present mod dependent turns conflicts off;
        // disableMixin false keeps discourages on.
        field(config, "conflicts", toggle("t.conflicts"), annotation(COMPAT, "modid", "dependent", "desired", false));
        field(config, "discourages", toggle("t.discourages"), annotation(COMPAT, "modid", "dependent", "desired", false, "disableMixin", false));
        // Off although dependent is present; unlike the first container entry, its modName Other
        // differs from the mod's name Dependent.
        field(config, "named", toggle("t.named"), annotation(COMPAT, "modid", "dependent", "modName", "Other", "reason", "a reason"));
        // Stays on: version 1.0 lies in [1.0,), and the malformed range [1.0 does not turn it off.
        field(config, "container", toggle("t.container"), annotation(COMPAT_CONTAINER, "value", List.of(
                annotation(COMPAT, "modid", "dependent", "modName", "Dependent", "targetVersionRange", "[1.0,)"),
                annotation(COMPAT, "modid", "dependent", "targetVersionRange", "[1.0"))));
        start(game, TestJars.mod("m/Mod", "dependent", "Dependent", "1.0", ""), config);
        new File(game, "config").mkdirs();
        Files.writeString(new File(game, "config/toggles.cfg").toPath(), "general {\n    B:fromFile=true\n    B:\"Renamed Option\"=true\n}\n");

        AtomicBoolean asked = new AtomicBoolean();
        // asked stays false, because a config already on through its toggle never has its supplier
        // called.
        FermiumRegistryAPI.enqueueMixin(false, "t.defaultOn", () -> asked.getAndSet(true));
        FermiumRegistryAPI.enqueueMixin(false, "t.defaultOff", true);
        FBMod.applyEarly();
        assertFalse(asked.get());
        // Toggle configs appear in field order, then t.defaultOff, which only the API request with
        // true turned on.
        assertEquals(List.of("t.defaultOn", "t.fromFile", "t.renamed", "t.recommends", "t.discourages", "t.container", "t.defaultOff"), configs());
    }

    private static AnnotationNode toggle(String configuration) {
        return annotation(TOGGLE, "earlyMixin", configuration, "defaultValue", true);
    }
}
