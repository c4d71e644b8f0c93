// Stand-in for Mixin's registry of mixin configurations.
package org.spongepowered.asm.mixin;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.spongepowered.asm.mixin.transformer.Config;

public final class Mixins {

    private static final Set<String> configs = new LinkedHashSet<>();

    private Mixins() {}

    public static void addConfiguration(String configFile) {
        // Keeps only the file name, whereas Mixin loads the file into a Config.
        configs.add(configFile);
    }

    /** The configurations in the order Mixin applies them; a blacklisted one is never applied. */
    public static Set<String> getConfigs() {
        return configs.stream().filter(config -> !Config.isBlacklisted(config)).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
