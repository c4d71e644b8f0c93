/*
 * Scans every jar in the mods folder once, on the first call to instance(), reading each class
 * file's class-level annotations with ASMModParser. Each Mod annotation gives a mod id, its values
 * and its dependencies, and each MixinConfig annotation marks a config class. The results live in
 * two insertion-ordered maps: one from jar to DiscoveredMod, and one from mod id to the jars that
 * claim it. Every query answers from these maps, and the first jar for an id supplies its name and
 * version. Nothing is ever rescanned, so the folder used is the one under Launch.minecraftHome at
 * the first call.
 */
package com.cleanroommc.discovery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.fml.common.discovery.asm.ASMModParser;
import net.minecraftforge.fml.common.discovery.asm.ModAnnotation;
import net.minecraftforge.fml.common.versioning.InvalidVersionSpecificationException;
import net.minecraftforge.fml.common.versioning.VersionRange;

import org.spongepowered.asm.service.MixinService;

/**
 * Discovers the mods in {@code <game>/mods} from the annotations of their class files, once, on
 * first use.
 */
public final class CleanroomModDiscoverer {

    /**
     * Matched exactly against ASM type descriptors, so only this annotation class counts as a mod
     * declaration.
     */
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String CONFIG_DESC = "Lfermiumbooter/annotations/MixinConfig;";

    /**
     * Set once and never reset; later changes to Launch.minecraftHome have no effect.
     */
    private static CleanroomModDiscoverer instance;

    /** Jars that declare a mod, in discovery order. */
    private final Map<File, DiscoveredMod> mods = new LinkedHashMap<>();
    /** The jars that claim each mod id; the first one's values answer for the id. */
    private final Map<String, List<File>> sources = new LinkedHashMap<>();

    private CleanroomModDiscoverer() {}

    public static CleanroomModDiscoverer instance() {
        if (instance == null) {
            instance = new CleanroomModDiscoverer();
            // If the folder is missing, discovery leaves both maps empty, and every query then
            // answers as for an absent mod.
            instance.discover(new File(Launch.minecraftHome, "mods"));
        }
        return instance;
    }

    /**
     * A mod counts as present when at least one jar declared its id, even when several did.
     */
    public boolean isModPresent(String modId) {
        return this.sources.containsKey(modId);
    }

    /**
     * For an absent id modName is null and the comparison is false; a null name throws
     * NullPointerException.
     */
    public boolean isModNamed(String modId, String name) {
        return name.equals(this.modName(modId));
    }

    /**
     * For example, version 1.2.0 is inside [1.0,2.0), giving true. A malformed range such as [1.0
     * throws inside VersionRange and gives false, and an absent mod has a null version, which also
     * gives false.
     */
    public boolean isModVersionInRange(String modId, String range) {
        String version = this.modVersion(modId);
        try {
            return version != null && VersionRange.createFromVersionSpec(range).containsVersion(version);
        } catch (InvalidVersionSpecificationException e) {
            return false;
        }
    }

    /**
     * A read-only view of the keys in sources, so it follows the map rather than copying it.
     */
    public Set<String> presentMods() {
        return Collections.unmodifiableSet(this.sources.keySet());
    }

    /**
     * An unknown id gets an empty list; a known id gets the list this class keeps, in sorted jar
     * order.
     */
    public List<File> modSources(String modId) {
        return this.sources.getOrDefault(modId, List.of());
    }

    /**
     * Null for a jar that declared no mod or could not be read.
     */
    public DiscoveredMod discoveredMod(File jar) {
        return this.mods.get(jar);
    }

    public String modName(String modId) {
        return (String) this.declaration(modId).get("name");
    }

    public String modVersion(String modId) {
        return (String) this.declaration(modId).get("version");
    }

    private Map<String, Object> declaration(String modId) {
        List<File> jars = this.sources.get(modId);
        // With duplicates the first jar in sorted order answers: if a.jar and b.jar both declare
        // x, x's name and version come from a.jar. An unknown id yields an empty map, so its name
        // and version are null.
        return jars == null ? Map.of() : this.mods.get(jars.get(0)).mods().get(modId);
    }

    private void discover(File folder) {
        // The filter is a case-sensitive suffix test; listFiles returns null when the folder does
        // not exist or is not a directory.
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        // Sorted, since the order of a folder listing differs between systems.
        Arrays.sort(jars);
        for (File jar : jars) {
            DiscoveredMod mod = read(jar);
            // A jar without any Mod annotation is not recorded, even if it has MixinConfig
            // classes.
            if (mod != null && !mod.mods().isEmpty()) {
                this.mods.put(jar, mod);
                for (String modId : mod.mods().keySet()) {
                    this.sources.computeIfAbsent(modId, k -> new ArrayList<>()).add(jar);
                }
            }
        }
    }

    /**
     * Collects a jar's mod declarations, its dependencies and its config class entries. It returns
     * null on any read failure, so one bad class discards everything already parsed from that jar.
     */
    private static DiscoveredMod read(File source) {
        Map<String, Map<String, Object>> mods = new LinkedHashMap<>();
        Set<String> dependencies = new LinkedHashSet<>();
        List<String> configClasses = new ArrayList<>();
        try (JarFile jar = new JarFile(source)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (!entry.getName().endsWith(".class")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    for (ModAnnotation annotation : new ASMModParser(in).getAnnotations()) {
                        // Only the class's own annotations declare anything; field ones are skipped.
                        if (annotation.getMember() != null) {
                            continue;
                        }
                        String desc = annotation.getASMType().getDescriptor();
                        if (MOD_DESC.equals(desc)) {
                            // A second Mod with the same id in one jar replaces the first one's
                            // values. The dependencies of all of a jar's mods go into one set.
                            mods.put((String) annotation.getValues().get("modid"), annotation.getValues());
                            dependencies((String) annotation.getValues().get("dependencies"), dependencies);
                        } else if (CONFIG_DESC.equals(desc)) {
                            // The entry path, such as demo/DemoMixinConfig.class, is stored rather
                            // than a class name.
                            configClasses.add(entry.getName());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The exception goes as the last argument so the logger prints its stack trace; the
            // jar is then skipped.
            MixinService.getService().getLogger("CleanroomModDiscoverer").error("Failed to read {}, it is not discovered as a mod.", source.getName(), e);
            return null;
        }
        return new DiscoveredMod(mods, dependencies, configClasses);
    }

    /**
     * Adds the mod ids of a dependency string as the loader writes it, for example
     * {@code required-after:lorlerel;after:jei@[1.0,)} gives lorlerel and jei.
     */
    private static void dependencies(String spec, Set<String> dependencies) {
        // A Mod annotation without a dependencies value adds nothing.
        if (spec == null) {
            return;
        }
        for (String dependency : spec.split(";")) {
            int at = dependency.indexOf('@');
            // For after:jei@[1.0,) the colon is at index 5 and the at sign at index 9, so
            // substring(6, 9) gives jei. An entry without a colon starts at index 0, so the whole
            // entry up to the at sign is taken.
            String modId = dependency.substring(dependency.indexOf(':') + 1, at < 0 ? dependency.length() : at).trim();
            // Empty pieces are skipped, such as the single piece that splitting an empty spec
            // gives or the piece after a trailing semicolon.
            if (!modId.isEmpty()) {
                dependencies.add(modId);
            }
        }
    }
}
