package lorlerel;

import java.util.function.Supplier;

import zone.rong.mixinbooter.fb.FBMod;
import zone.rong.mixinbooter.service.ModDiscoverer;

/**
 * Mod detection and mixin queueing. Mixins queued here are only applied if a mod depends on
 * {@code lorlerel} or this API was used before the decision was made.
 */
@SuppressWarnings("unused")
public abstract class FermiumRegistryAPI {

    /**
     * @see FBMod#enqueue(boolean, String, Supplier)
     */
    public static void enqueueMixin(boolean late, String ... configurations) {
        // Each configuration is queued on its own with an always-true condition. An empty array
        // queues nothing.
        for (String configuration : configurations) {
            enqueueMixin(late, configuration);
        }
    }

    /**
     * @see FBMod#enqueue(boolean, String, Supplier)
     */
    public static void enqueueMixin(boolean late, String configuration) {
        enqueueMixin(late, configuration, true);
    }

    /**
     * @see FBMod#enqueue(boolean, String, Supplier)
     */
    public static void enqueueMixin(boolean late, String configuration, boolean enabled) {
        // The boolean is captured once, so the supplier yields the same value every time it is
        // evaluated.
        enqueueMixin(late, configuration, () -> enabled);
    }

    /**
     * @see FBMod#enqueue(boolean, String, Supplier)
     */
    public static void enqueueMixin(boolean late, String configuration, Supplier<Boolean> supplier) {
        // Only a call that passes validation and comes before the enable decision counts as API
        // use, and that alone is enough to enable support.
        FBMod.enqueue(late, configuration, supplier);
    }

    /**
     * @see FBMod#remove(String)
     */
    public static void removeMixin(String configuration) {
        FBMod.remove(configuration);
    }

    /**
     * @see ModDiscoverer#isModPresent(String)
     */
    public static boolean isModPresent(String modID) {
        return ModDiscoverer.isModPresent(modID);
    }

    /**
     * @see ModDiscoverer#isModVersionInRange(String, String)
     */
    public static boolean isModVersionInRange(String modID, String versionRange) {
        return ModDiscoverer.isModVersionInRange(modID, versionRange);
    }

    /**
     * @see ModDiscoverer#isModNamed(String, String)
     */
    public static boolean isModNamed(String modID, String modName) {
        return ModDiscoverer.isModNamed(modID, modName);
    }

    /**
     * @see ModDiscoverer#isModPresent(String)
     */
    public static boolean isModPresent(String modID, String modName, String versionRange) {
        // A null name or range skips that check. The presence check short-circuits, so an absent
        // mod is never asked for its name or version.
        return isModPresent(modID) &&
            (modName == null || isModNamed(modID, modName)) &&
            (versionRange == null || isModVersionInRange(modID, versionRange));
    }

}
