/*
 * Loads SquaredMod through a LaunchClassLoader after MixinSquared.install, then checks through
 * MixinEdits that the mod's canceller and adjuster act on hand-built mixin class nodes. mixin
 * builds a class targeting a.Target and b.Other with one empty handler per name. Each test adds
 * annotations to the handlers and calls MixinEdits.edit, and value reads a key back from a
 * handler's first annotation.
 */
package zone.rong.mixinbooter.fb;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.edit.MixinEdits;
import org.spongepowered.asm.util.Annotations;

import static com.cleanroommc.discovery.TestJars.annotation;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MixinSquaredTest {

    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String AT = "Lorg/spongepowered/asm/mixin/injection/At;";

    @BeforeAll
    static void loadTheMod() throws Exception {
        // The launcher defines the mod's classes from the test classes, running the transformer on them.
        Launch.classLoader = new LaunchClassLoader(new URL[] {MixinSquaredTest.class.getProtectionDomain().getCodeSource().getLocation()});
        // Runs before SquaredMod is loaded, because the LaunchClassLoader in the stubs applies
        // only the transformers registered when it defines a class.
        MixinSquared.install();
        // Initializing the class runs its static block, which registers the canceller and adjuster
        // used below.
        Class.forName("squaredmod.SquaredMod", true, Launch.classLoader);
    }

    private static ClassNode mixin(String... handlers) {
        ClassNode mixin = new ClassNode();
        // A class target and a string target, which the adjuster receives together as a.Target and
        // b.Other.
        mixin.invisibleAnnotations = List.of(annotation("Lorg/spongepowered/asm/mixin/Mixin;", "value", List.of(Type.getObjectType("a/Target")), "targets", List.of("b/Other")));
        for (String handler : handlers) {
            MethodNode method = new MethodNode();
            method.name = handler;
            // A mutable list, so tests can add to it and edit can remove from it, as it does for
            // drop.
            method.visibleAnnotations = new ArrayList<>();
            mixin.methods.add(method);
        }
        return mixin;
    }

    private static <T> T value(ClassNode mixin, int method, String key) {
        // Gives null when the handler's first annotation has no such key.
        return Annotations.getValue(mixin.methods.get(method).visibleAnnotations.get(0), key);
    }

    @Test
    void theModsCancellerCancelsItsMixinForItsTargetOnly() {
        assertFalse(MixinEdits.shouldApply("squaredmod.FooMixin", "a.Target"));
        assertTrue(MixinEdits.shouldApply("squaredmod.FooMixin", "b.Other"));
        assertTrue(MixinEdits.shouldApply("squaredmod.BarMixin", "a.Target"));
    }

    @Test
    void theModsAdjusterEditsReplacesAndDropsAnnotations() {
        ClassNode mixin = mixin("edit", "replace", "drop", "keep");
        mixin.methods.get(0).visibleAnnotations.add(annotation(INJECT, "method", List.of("foo"), "at", List.of(annotation(AT, "value", "HEAD"))));
        mixin.methods.get(1).visibleAnnotations.add(annotation(INJECT, "method", List.of("bar")));
        mixin.methods.get(2).visibleAnnotations.add(annotation("Ljava/lang/Deprecated;"));
        mixin.methods.get(3).visibleAnnotations.add(annotation(INJECT, "method", List.of("baz")));
        MixinEdits.edit("squaredmod.FooMixin", mixin);

        assertEquals(List.of("a.Target,b.Other::foo"), value(mixin, 0, "method"));
        // The unset cancellable was flipped to true, which in turn made remap false.
        assertEquals(Boolean.TRUE, value(mixin, 0, "cancellable"));
        assertEquals(Boolean.FALSE, value(mixin, 0, "remap"));
        List<AnnotationNode> at = value(mixin, 0, "at");
        assertEquals(List.of("HEAD", "TAIL"), at.stream().map(point -> Annotations.getValue(point, "value")).toList());
        // Shift was unset on HEAD, so it read as NONE; TAIL's copy of it read back AFTER as a constant.
        for (AnnotationNode point : at) {
            // ASM stores an enum value as a pair of the enum's descriptor and the constant's name.
            assertArrayEquals(new String[] {"Lorg/spongepowered/asm/mixin/injection/At$Shift;", "AFTER"}, Annotations.getValue(point, "shift"));
        }
        assertEquals(INJECT, mixin.methods.get(1).visibleAnnotations.get(0).desc);
        // replace got a fresh default @Inject, with no method and HEAD as its only point.
        assertNull(value(mixin, 1, "method"));
        assertEquals("HEAD", Annotations.getValue(((List<AnnotationNode>) value(mixin, 1, "at")).get(0), "value"));
        // Deprecated was dropped, leaving the list empty.
        assertEquals(List.of(), mixin.methods.get(2).visibleAnnotations);
        assertEquals(List.of("baz"), value(mixin, 3, "method"));
    }

    @Test
    void targetHandlersBecomeMergedSelectors() {
        ClassNode mixin = mixin("handler");
        mixin.methods.get(0).visibleAnnotations.add(annotation("Lcom/bawnorton/mixinsquared/TargetHandler;", "mixin", "other.Mixin", "name", "onTick"));
        mixin.methods.get(0).visibleAnnotations.add(annotation(INJECT, "method", new ArrayList<>(List.of("@MixinSquared:Handler", "keep"))));
        MixinEdits.edit("squaredmod.BarMixin", mixin);
        assertEquals(1, mixin.methods.get(0).visibleAnnotations.size());
        // The TargetHandler annotation is consumed, and the @MixinSquared:Handler placeholder
        // becomes a merged selector of its mixin and name; other selectors are kept.
        assertEquals(List.of("@Merged(other.Mixin::onTick)", "keep"), value(mixin, 0, "method"));
    }

    @Test
    void classesThatNeverNameTheLibraryKeepTheirBytes() throws Exception {
        try (InputStream in = FBMod.class.getResourceAsStream("FBMod.class")) {
            byte[] bytes = in.readAllBytes();
            // assertSame needs the identical array, so a class that never names the library passes
            // through without being copied.
            assertSame(bytes, new MixinSquared().transform(FBMod.class.getName(), FBMod.class.getName(), bytes));
        }
    }
}
