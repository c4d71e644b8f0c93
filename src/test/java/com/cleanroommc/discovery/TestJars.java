/*
 * Builds class files in memory with ASM tree nodes and writes them as jars into the mods folder of
 * the current Launch.minecraftHome, so tests control which mods the discoverer finds. type makes a
 * public class extending Object that carries runtime-visible annotations. mod adds a Mod
 * annotation with all four values, and field adds annotated static boolean fields. jar serializes
 * each node into its own entry. The path is resolved when jar is called, so minecraftHome must be
 * set first.
 */
package com.cleanroommc.discovery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.launchwrapper.Launch;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

/** Writes small mod jars into {@code <Launch.minecraftHome>/mods}. */
public final class TestJars {

    /**
     * The same descriptor that CleanroomModDiscoverer matches, so annotations built with it are
     * read as mod declarations.
     */
    public static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";

    private TestJars() {}

    /** An annotation node; values alternate name and value, as ASM stores them. */
    public static AnnotationNode annotation(String desc, Object... values) {
        AnnotationNode node = new AnnotationNode(desc);
        // For example, annotation(MOD, "modid", "x") stores modid as x; the list needs an even
        // length to pair up.
        node.values = new ArrayList<>(List.of(values));
        return node;
    }

    public static ClassNode type(String name, AnnotationNode... annotations) {
        ClassNode node = new ClassNode();
        // Class file version 17, with no generic signature and no interfaces.
        node.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
        node.visibleAnnotations = new ArrayList<>(List.of(annotations));
        return node;
    }

    public static ClassNode mod(String name, String modId, String modName, String version, String dependencies) {
        // Every value is always written, so an empty dependencies string still reaches the
        // dependency parser.
        return type(name, annotation(MOD, "modid", modId, "name", modName, "version", version, "dependencies", dependencies));
    }

    /** Adds a public static boolean field carrying the annotations. */
    public static ClassNode field(ClassNode type, String name, AnnotationNode... annotations) {
        // Descriptor Z makes the field a boolean; it has no constant value.
        FieldNode field = new FieldNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, name, "Z", null, null);
        field.visibleAnnotations = new ArrayList<>(List.of(annotations));
        type.fields.add(field);
        return type;
    }

    public static File jar(String fileName, ClassNode... types) throws IOException {
        // An existing jar of the same name is truncated and rewritten.
        File jar = new File(Launch.minecraftHome, "mods/" + fileName);
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (ClassNode type : types) {
                ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
                type.accept(writer);
                // The entry path is the internal name plus .class, for example a/Present.class,
                // which the discoverer's suffix filter accepts.
                out.putNextEntry(new JarEntry(type.name + ".class"));
                out.write(writer.toByteArray());
            }
        }
        return jar;
    }
}
