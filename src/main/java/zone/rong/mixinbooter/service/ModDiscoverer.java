/*
 * A static facade whose every method forwards to the shared CleanroomModDiscoverer, so the first
 * call here triggers its one scan of the mods folder. The answers are that class's own: absent ids
 * give false or null, a malformed version range gives false, and getPresentMods is a read-only
 * view that follows the discoverer's map.
 */
package zone.rong.mixinbooter.service;

import com.cleanroommc.discovery.CleanroomModDiscoverer;

import java.util.Set;

/**
 * MixinBooter's front of the mod discovery, answered by {@link CleanroomModDiscoverer}.
 */
public final class ModDiscoverer {

    private ModDiscoverer() {}

    public static boolean isModPresent(String modId) {
        return CleanroomModDiscoverer.instance().isModPresent(modId);
    }

    public static boolean isModNamed(String modId, String name) {
        return CleanroomModDiscoverer.instance().isModNamed(modId, name);
    }

    public static boolean isModVersionInRange(String modId, String range) {
        return CleanroomModDiscoverer.instance().isModVersionInRange(modId, range);
    }

    public static Set<String> getPresentMods() {
        return CleanroomModDiscoverer.instance().presentMods();
    }

    public static String getModVersion(String modId) {
        return CleanroomModDiscoverer.instance().modVersion(modId);
    }

    public static String getModName(String modId) {
        return CleanroomModDiscoverer.instance().modName(modId);
    }
}
