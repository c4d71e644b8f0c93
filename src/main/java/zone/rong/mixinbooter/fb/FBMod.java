/*
 * Collects mixin configuration requests and applies them in two phases, early and late, only when
 * some mod needs this support. Before applyEarly, enqueue and remove just queue their work and
 * mark the API as used; applyEarly then scans the present mods' jars for a lorlerel dependency or
 * MixinConfig annotations, fixes the enabled state, and runs removals, early class loads, toggles
 * and the early queue in that order. applyLate drains the late queue. All state is static and
 * shared, and once a phase has run, new enqueues for it register at once.
 */
package zone.rong.mixinbooter.fb;

import com.cleanroommc.cleanmix.ConditionalMixin;
import com.cleanroommc.discovery.CleanroomModDiscoverer;
import com.cleanroommc.discovery.DiscoveredMod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.fml.common.discovery.asm.ASMModParser;
import net.minecraftforge.fml.common.discovery.asm.ModAnnotation;
import net.minecraftforge.fml.relauncher.FMLInjectionData;

import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

import zone.rong.mixinbooter.Tags;

/**
 * LorleRel compatibility: scans mods for its annotations and applies queued mixin configurations.
 */
public final class FBMod {

    /** The mod id {@link FBModContainer} claims. */
    public static final String ID = "lorlerel";

    /**
     * Reported by FBModContainer as the version of the lorlerel entry.
     */
    public static final String API_VERSION = "1.6.3";

    /**
     * JVM type descriptors compared in record against each annotation's descriptor; CONFIG_CLASS
     * has no trailing semicolon so nested annotation types can be formed by appending a $ name.
     */
    private static final String CONFIG_CLASS = "Lfermiumbooter/annotations/MixinConfig";
    private static final String CONFIG_DESC = CONFIG_CLASS + ";";
    private static final String TOGGLE_DESC = CONFIG_CLASS + "$MixinToggle;";
    private static final String COMPAT_DESC = CONFIG_CLASS + "$CompatHandling;";
    private static final String COMPAT_CONTAINER_DESC = CONFIG_CLASS + "$CompatHandlingContainer;";
    /**
     * Forge's Config.Name annotation, read in record to replace a toggle's option name with its
     * value.
     */
    private static final String CONFIG_NAME_DESC = "Lnet/minecraftforge/common/config/Config$Name;";

    /** Jars of mods that depend on this API or carry toggles, recorded during the scan. */
    private static final Set<File> dependents = new LinkedHashSet<>();
    /** Jars carrying toggles or early classloaded classes, which are known only after the scan. */
    private static final List<File> toggleJars = new ArrayList<>();
    /**
     * Keyed by configuration in first-enqueue order; each list holds one supplier per enqueue
     * request, and apply combines them with OR.
     */
    private static final Map<String, List<Supplier<Boolean>>> earlyQueue = new LinkedHashMap<>();
    /**
     * Same shape as earlyQueue, but drained by applyLate instead of applyEarly.
     */
    private static final Map<String, List<Supplier<Boolean>>> lateQueue = new LinkedHashMap<>();
    /** Declarative toggles collected from scanned jars, registered in {@link #applyEarly}. */
    private static final List<Toggle> toggles = new ArrayList<>();
    /** Config classes requested to be loaded and initialized early. */
    private static final List<String> classloadEarly = new ArrayList<>();
    /** Configurations requested to be removed before they would ever apply. */
    private static final List<String> removals = new ArrayList<>();
    /** Configurations fully managed by toggles, excluded from API enqueues. */
    private static final Set<String> toggled = new HashSet<>();

    /**
     * Set only by enqueue or remove calls made before decided is true, so later calls cannot
     * enable support.
     */
    private static boolean apiUsed;
    /**
     * Set in applyEarly right after scanning; dependents and apiUsed no longer change afterwards,
     * so isEnabled is fixed from then on.
     */
    private static boolean decided;
    /**
     * Once a phase is applied, enqueue for that phase registers the configuration directly instead
     * of queueing it.
     */
    private static boolean earlyApplied;
    private static boolean lateApplied;

    private FBMod() {}

    /**
     * @return whether any mod depends on this API or an API method was used
     */
    public static boolean isEnabled() {
        return !dependents.isEmpty() || apiUsed;
    }

    /**
     * Queues a mixin configuration, applied if any of its suppliers yields true. Queuing after the
     * relevant phase has already been applied applies immediately.
     */
    public static void enqueue(boolean late, String configuration, Supplier<Boolean> supplier) {
        // Blank means empty after trim, so a name of only spaces is rejected here, before it can
        // count as API use.
        if (configuration == null || configuration.trim().isEmpty() || supplier == null) {
            logger().error("Ignoring mixin configuration [{}] as it or its supplier is missing.", configuration);
            return;
        }
        // Counts as API use only while undecided; after the decision a disabled state drops the
        // request below.
        markApiUsed();
        if (decided && !isEnabled()) {
            logger().warn("Ignoring mixin configuration [{}] as no mod depends on {}.", configuration, ID);
            return;
        }
        // Example: enqueue(true, c, s) after applyLate has run registers c at once with s as its
        // only condition; before that, s is appended to c's list in lateQueue.
        if (late ? lateApplied : earlyApplied) {
            apply(configuration, Collections.singletonList(supplier));
        } else {
            (late ? lateQueue : earlyQueue).computeIfAbsent(configuration, k -> new ArrayList<>()).add(supplier);
        }
    }

    /**
     * Requests that a mixin configuration be blacklisted.
     */
    public static void remove(String configuration) {
        // Invalid names return silently, unlike enqueue, and do not count as API use.
        if (configuration == null || configuration.trim().isEmpty()) {
            return;
        }
        markApiUsed();
        // Before the decision the name waits in removals for applyEarly; afterwards it is
        // blacklisted at once if support is enabled and otherwise dropped.
        if (!decided) {
            removals.add(configuration);
        } else if (isEnabled()) {
            logger().info("Blacklisting {} as it was requested to be removed.", configuration);
            Config.blacklist(configuration);
        }
    }

    /**
     * Scans the mods, registers the container if needed, and applies removals, early classloads,
     * toggles and the early queue.
     */
    public static void applyEarly() {
        CleanroomModDiscoverer discoverer = CleanroomModDiscoverer.instance();
        // A separately present lorlerel mod is reported by its sources but not removed, and its
        // presence still makes the container register below.
        if (discoverer.isModPresent(ID)) {
            logger().error("{} is superseded by Cleanroom and has to be removed.", discoverer.modSources(ID));
        }
        scan();
        // Set only after scan has filled dependents, which fixes isEnabled for every later enqueue
        // and remove.
        decided = true;
        // The container is registered even while support stays disabled if a lorlerel mod is
        // present; the method then returns at the next check.
        if (isEnabled() || discoverer.isModPresent(ID)) {
            FMLInjectionData.containers.add(FBModContainer.class.getName());
        }
        if (!isEnabled()) {
            return;
        }
        logger().info("Enabling {} support, depended on by {}{}.", ID, dependents.stream().map(File::getName).collect(Collectors.toList()), apiUsed ? " and coremods calling its API" : "");
        MixinSquared.install();
        // Removals gathered before the decision are blacklisted before any toggle or queued
        // configuration registers.
        for (String configuration : removals) {
            logger().info("Blacklisting {} as it was requested to be removed.", configuration);
            Config.blacklist(configuration);
        }
        // Make toggle jars loadable before their config classes are loaded below.
        for (File jar : toggleJars) {
            try {
                Launch.classLoader.addURL(jar.toURI().toURL());
            } catch (MalformedURLException e) {
                logger().error("Failed to add {} to the classloader early.", jar.getName(), e);
            }
        }
        // The second argument true initializes each class, running its static setup before toggles
        // register; a failure is logged and the remaining classes still load.
        for (String className : classloadEarly) {
            try {
                Class.forName(className, true, Launch.classLoader);
            } catch (Throwable t) {
                logger().error("Failed to load {} early.", className, t);
            }
        }
        // Each configuration a toggle registers successfully enters toggled here, before the early
        // queue drains, so apply skips API enqueues for it.
        for (Toggle toggle : toggles) {
            toggle.register();
        }
        drain(earlyQueue);
        earlyApplied = true;
    }

    /**
     * Applies configurations requested to be loaded late.
     */
    public static void applyLate() {
        // When disabled the late queue is left as it is and lateApplied stays false.
        if (isEnabled()) {
            drain(lateQueue);
            lateApplied = true;
        }
    }

    /**
     * Applies each configuration once with all its gathered conditions, then empties the queue so
     * nothing is applied twice.
     */
    private static void drain(Map<String, List<Supplier<Boolean>>> queue) {
        for (Map.Entry<String, List<Supplier<Boolean>>> entry : queue.entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
        queue.clear();
    }

    /**
     * Each queued condition represents one request. If any of them is true, the configuration is applied.
     * Configurations managed by toggles are skipped.
     */
    private static void apply(String configuration, List<Supplier<Boolean>> conditions) {
        // A configuration registered by a toggle is left to that toggle, ignoring every API
        // condition for it.
        if (toggled.contains(configuration)) {
            return;
        }
        // OR over the conditions: with results false, a throw and true, the throw is logged and
        // enabled ends true; a null result counts as false.
        boolean enabled = false;
        for (Supplier<Boolean> condition : conditions) {
            try {
                enabled |= Boolean.TRUE.equals(condition.get());
            } catch (Throwable t) {
                logger().error("Failed to evaluate whether [{}] should be added.", configuration, t);
            }
        }
        // Registered even when enabled is false, with the computed flag passed to
        // ConditionalMixin.
        ConditionalMixin.of(enabled, configuration).register();
    }

    private static void markApiUsed() {
        // Ignored once decided, so API use after the decision never turns support on.
        if (!decided) {
            apiUsed = true;
        }
    }

    private static void scan() {
        // A LinkedHashSet keeps discovery order and scans a jar shared by several mod ids only
        // once.
        Set<File> jars = new LinkedHashSet<>();
        CleanroomModDiscoverer discoverer = CleanroomModDiscoverer.instance();
        for (String modId : discoverer.presentMods()) {
            jars.addAll(discoverer.modSources(modId));
        }
        for (File jar : jars) {
            // Directories and nonexistent paths fail isFile and are not scanned.
            if (jar.isFile()) {
                scan(jar);
            }
        }
    }

    private static void scan(File source) {
        DiscoveredMod mod = CleanroomModDiscoverer.instance().discoveredMod(source);
        // Sources the discoverer has no mod information for are skipped.
        if (mod == null) {
            return;
        }
        List<Toggle> sourceToggles = new ArrayList<>();
        List<String> sourceClassloadEarly = new ArrayList<>();
        boolean dependent = mod.dependencies().contains(ID);
        if (!mod.fermiumConfigClasses().isEmpty()) {
            try (JarFile jar = new JarFile(source)) {
                for (String name : mod.fermiumConfigClasses()) {
                    // A failure on one class, such as a null entry for a missing name making
                    // getInputStream throw, is logged and the next class is still read.
                    try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
                        record(new ASMModParser(in), sourceToggles, sourceClassloadEarly);
                    } catch (Exception e) {
                        logger().error("Failed to scan {} in {} for {} toggles.", name, source.getName(), ID, e);
                    }
                }
            } catch (IOException e) {
                logger().error("Failed to scan {} for {} toggles.", source.getName(), ID, e);
            }
        }
        // A jar counts as dependent if it declares lorlerel or yields any toggle or early class;
        // only jars with toggles or early classes go on the early classpath, and results from a
        // jar meeting neither condition are discarded.
        if (dependent || !sourceToggles.isEmpty() || !sourceClassloadEarly.isEmpty()) {
            dependents.add(source);
            if (!sourceToggles.isEmpty() || !sourceClassloadEarly.isEmpty()) {
                toggleJars.add(source);
            }
            toggles.addAll(sourceToggles);
            classloadEarly.addAll(sourceClassloadEarly);
        }
    }

    private static void record(ASMModParser parser, List<Toggle> sourceToggles, List<String> sourceClassloadEarly) {
        // Holds the name of the last MixinConfig annotation seen; toggles are produced only when
        // that name is present and non-empty.
        String config = null;
        // Per-member maps are joined after the loop, so the order of annotations within the class
        // does not matter.
        Map<String, Map<String, Object>> fieldToggles = new LinkedHashMap<>();
        Map<String, String> fieldNames = new HashMap<>();
        Map<String, List<Map<String, Object>>> fieldCompat = new HashMap<>();
        for (ModAnnotation annotation : parser.getAnnotations()) {
            Map<String, Object> values = annotation.getValues();
            String member = annotation.getMember();
            switch (annotation.getASMType().getDescriptor()) {
                case CONFIG_DESC -> {
                    config = string(values, "name");
                    // The scanned class itself is queued for early loading by its class name.
                    if (Boolean.TRUE.equals(values.get("classloadEarly"))) {
                        sourceClassloadEarly.add(parser.getASMType().getClassName());
                    }
                }
                case TOGGLE_DESC -> fieldToggles.put(member, values);
                case CONFIG_NAME_DESC -> fieldNames.put(member, string(values, "value"));
                // CompatHandling annotations without a member are skipped, so only those on a
                // member join that member's list.
                case COMPAT_DESC -> {if (member != null) fieldCompat.computeIfAbsent(member, k -> new ArrayList<>()).add(values);}
                // A container annotation adds every handling in its value list to the member's
                // list.
                case COMPAT_CONTAINER_DESC -> fieldCompat.computeIfAbsent(member, k -> new ArrayList<>()).addAll((List<Map<String, Object>>) values.get("value"));
            }
        }
        if (config != null) {
            for (Map.Entry<String, Map<String, Object>> toggle : fieldToggles.entrySet()) {
                String field = toggle.getKey();
                String option = fieldNames.get(field);
                // The option is the Config.Name value when present and non-empty, else the field
                // name; a field foo carrying @Name("Foo") becomes option Foo.
                sourceToggles.add(new Toggle(config, option == null ? field : option, toggle.getValue(), fieldCompat.getOrDefault(field, List.of())));
            }
        }
    }

    private static String string(Map<String, Object> values, String key) {
        Object value = values.get(key);
        // Null, non-String and empty values all become null, so callers test a single case.
        return value instanceof String string && !string.isEmpty() ? string : null;
    }

    private static ILogger logger() {
        return MixinService.getService().getLogger(Tags.MOD_NAME + "|FBAPI");
    }

    /** A {@code MixinToggle} field of a {@code MixinConfig} class, with its compat handlings. */
    private record Toggle(String config, String option, Map<String, Object> toggle, List<Map<String, Object>> compat) {

        private void register() {
            List<String> configurations = new ArrayList<>();
            // All three keys are read, so one toggle may govern several configurations at once.
            for (String key : new String[] {"mixinJson", "earlyMixin", "lateMixin"}) {
                String configuration = string(toggle, key);
                if (configuration != null) {
                    configurations.add(configuration);
                }
            }
            // A toggle naming no configuration registers nothing and leaves toggled unchanged.
            if (configurations.isEmpty()) {
                return;
            }
            // The option defaults to false unless defaultValue is exactly Boolean.TRUE.
            ConditionalMixin conditional = ConditionalMixin.of(configurations.toArray(new String[0])).option(config, option, Boolean.TRUE.equals(toggle.get("defaultValue")));
            for (Map<String, Object> mod : compat) {
                String modId = string(mod, "modid");
                if (modId == null) {
                    continue;
                }
                // Missing `desired`/`disableMixin` values count as true.
                boolean available = !Boolean.FALSE.equals(mod.get("desired"));
                boolean disabling = !Boolean.FALSE.equals(mod.get("disableMixin"));
                // desired and disabling gives requires, desired alone gives recommends, disabling
                // alone gives conflicts, neither gives discourages; for example desired=false with
                // disableMixin absent gives conflicts.
                conditional = available ? disabling ? conditional.requires(modId) : conditional.recommends(modId) : disabling ? conditional.conflicts(modId) : conditional.discourages(modId);
                String name = string(mod, "modName");
                String range = string(mod, "targetVersionRange");
                String reason = string(mod, "reason");
                if (name != null) {
                    conditional.named(name);
                }
                if (range != null) {
                    try {
                        conditional.version(range);
                    } catch (IllegalArgumentException ignored) {
                        // Invalid ranges are ignored.
                    }
                }
                if (reason != null) {
                    conditional.because(reason);
                }
            }
            // Only a successful registration adds the configurations to toggled, so apply then
            // skips API enqueues for them.
            if (conditional.register()) {
                toggled.addAll(configurations);
            }
        }
    }

}
