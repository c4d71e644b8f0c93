// Stand-in for Mixin's configuration type: only its blacklist.
package org.spongepowered.asm.mixin.transformer;

import java.util.HashSet;
import java.util.Set;

public final class Config {

    private static final Set<String> blacklisted = new HashSet<>();

    private Config() {}

    public static void blacklist(String name) {
        blacklisted.add(name);
    }

    public static boolean isBlacklisted(String name) {
        return blacklisted.contains(name);
    }
}
