package com.cleanroommc.discovery;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A jar of the mods folder.
 *
 * @param mods the values of each {@code @Mod} in the jar, keyed by mod id
 * @param dependencies the mod ids its mods depend on
 * @param fermiumConfigClasses the jar entries of its {@code @MixinConfig} classes
 */
public record DiscoveredMod(Map<String, Map<String, Object>> mods, Set<String> dependencies, List<String> fermiumConfigClasses) {
}
