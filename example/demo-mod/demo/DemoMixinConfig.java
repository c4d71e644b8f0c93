/*
 * Declares the demo mod's config class, read by its annotations. The toggled fields pick which
 * mixin configurations load. The static block queues two more configurations, removes another
 * mod's configuration and registers DemoCanceller.
 */
package demo;

import com.bawnorton.mixinsquared.canceller.MixinCancellerRegistrar;
import fermiumbooter.annotations.MixinConfig;
import lorlerel.FermiumRegistryAPI;

/**
 * Setting classloadEarly makes the static block below run in the coremod phase.
 */
@MixinConfig(name = "demomod", classloadEarly = true)
public class DemoMixinConfig {

    @MixinConfig.MixinToggle(earlyMixin = "mixins.demomod.core.json", defaultValue = true)
    public static boolean core;

    /**
     * With no defaultValue this stays off until the config file sets it.
     */
    @MixinConfig.MixinToggle(earlyMixin = "mixins.demomod.extra.json")
    public static boolean extra;

    /** Off by default, turned on in config/demomod.cfg. */
    @MixinConfig.MixinToggle(lateMixin = "mixins.demomod.tweaks.json")
    public static boolean tweaks;

    /**
     * The configuration needs jei, since desired defaults to true.
     */
    @MixinConfig.MixinToggle(lateMixin = "mixins.demomod.jei.json", defaultValue = true)
    @MixinConfig.CompatHandling(modid = "jei", reason = "it only changes JEI's screens")
    public static boolean jei;

    static {
        FermiumRegistryAPI.enqueueMixin(false, "mixins.demomod.api.json");
        FermiumRegistryAPI.enqueueMixin(true, "mixins.demomod.late.json");
        FermiumRegistryAPI.removeMixin("mixins.othermod.json");
        // MixinCancellerRegistrar.register throws in its own body, so this line relies on the call
        // being moved onto MixinSquared, as that class's comment states.
        MixinCancellerRegistrar.register(new DemoCanceller());
    }
}
