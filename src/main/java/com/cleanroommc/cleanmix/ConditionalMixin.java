package com.cleanroommc.cleanmix;

import com.cleanroommc.discovery.CleanroomModDiscoverer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.common.versioning.InvalidVersionSpecificationException;
import net.minecraftforge.fml.common.versioning.VersionRange;

import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Fluent builder for a mixin configuration that is enabled only when a set of
 * conditions is met, to be registered with {@link Mixins#addConfiguration}.
 */
public final class ConditionalMixin {

    /** Cache of every {@code <config>.cfg} read by this helper, keyed by config name. */
    private static final Map<String, Map<String, Boolean>> options = new HashMap<>();

    /** {@code @Config} classes already registered with {@link ConfigManager}. */
    private static final Set<Class<?>> loadedConfigs = new HashSet<>();

    private final String[] configurations;
    private final List<ModRule> rules = new ArrayList<>();
    private String disabledBy;

    private ConditionalMixin(boolean condition, String[] configurations) {
        this.configurations = configurations;
        if (!condition) {
            this.disable("has its condition unmet");
        }
    }

    public static ConditionalMixin of(String... configurations) {
        return new ConditionalMixin(true, configurations);
    }

    public static ConditionalMixin of(boolean condition, String... configurations) {
        return new ConditionalMixin(condition, configurations);
    }

    /** Reads every boolean option of {@code <config>.cfg} from {@code config/}. */
    private static Map<String, Boolean> readBooleans(String config) {
        Map<String, Boolean> values = new HashMap<>();
        File file = new File(Launch.minecraftHome, "config/" + config + ".cfg");
        // A missing file yields an empty map, so every option falls back to its default.
        if (!file.isFile()) {
            return values;
        }
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("B:")) {
                    continue;
                }
                String entry = line.substring(2);
                // Quoted names may contain '=', so they are split after the closing quote.
                boolean quoted = entry.startsWith("\"");
                // For a quoted name the split is the '=' after the closing quote: for "a=b"=true
                // the quote-equals pair starts at 4, so split is 5 and the name is a=b. A missing
                // closing quote gives -1 + 1 = 0, which the check below rejects.
                int split = quoted ? entry.indexOf("\"=", 1) + 1 : entry.indexOf('=');
                // A split of 0 means an empty name or an unclosed quote, and the line is ignored.
                if (split > 0) {
                    String name = quoted ? entry.substring(1, split - 1) : entry.substring(0, split);
                    // A name repeated in several categories counts as true if any occurrence is
                    // true. Any value other than "true", ignoring case, parses as false.
                    values.merge(name, Boolean.parseBoolean(entry.substring(split + 1).trim()), Boolean::logicalOr);
                }
            }
        } catch (IOException e) {
            // Entries read before the failure are kept, and the rest use their defaults.
            MixinService.getService().getLogger("CleanMix").error("Failed to read {}, using default values for its options.", file, e);
        }
        return values;
    }

    /**
     * Enables the configuration only if {@code option} is {@code true} in the
     * {@code <config>.cfg} file, using {@code defaultValue} when the option is missing.
     */
    public ConditionalMixin option(String config, String option, boolean defaultValue) {
        // Each config file is read once per run, on first use. The cached result, even an empty
        // one for a missing file, is reused later.
        Boolean value = options.computeIfAbsent(config, ConditionalMixin::readBooleans).get(option);
        if (!(value != null ? value : defaultValue)) {
            this.disable("is turned off by " + option + " in " + config + ".cfg");
        }
        return this;
    }

    /**
     * Enables the configuration only if the given public static boolean field of a
     * class annotated with {@link Config} is {@code true}.
     */
    public ConditionalMixin option(Class<?> config, String field) {
        if (!config.isAnnotationPresent(Config.class)) {
            throw new IllegalArgumentException(config.getName() + " is not annotated with @Config");
        }
        try {
            Field option = config.getField(field);
            // Only a primitive boolean is accepted, so a Boolean wrapper field is rejected here.
            if (option.getType() != boolean.class || !Modifier.isStatic(option.getModifiers())) {
                throw new IllegalArgumentException(config.getName() + "#" + field + " is not a static boolean");
            }
            // Each config class is registered only once.
            if (loadedConfigs.add(config)) {
                ConfigManager.register(config);
            }
            if (!option.getBoolean(null)) {
                this.disable("is turned off by " + field + " in " + config.getName());
            }
            return this;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(config.getName() + "#" + field + " is not a public field", e);
        }
    }

    /** Enables the configuration only if the given mod is loaded. */
    public ConditionalMixin requires(String modId) {
        return this.rule(modId, true, true);
    }

    /** Enables the configuration only if the given mod is not loaded. */
    public ConditionalMixin conflicts(String modId) {
        return this.rule(modId, false, true);
    }

    /** Only logs a warning if the given mod is not loaded. */
    public ConditionalMixin recommends(String modId) {
        return this.rule(modId, true, false);
    }

    /** Only logs a warning if the given mod is loaded. */
    public ConditionalMixin discourages(String modId) {
        return this.rule(modId, false, false);
    }

    /** Restricts the last rule to the mod with the given name. */
    public ConditionalMixin named(String name) {
        this.lastRule().name = name;
        return this;
    }

    /** Restricts the last rule to versions allowed by the given range. */
    public ConditionalMixin version(String range) {
        try {
            // A malformed range fails while the builder is used, not later during matching. Only
            // the string is stored.
            VersionRange.createFromVersionSpec(range);
        } catch (InvalidVersionSpecificationException e) {
            throw new IllegalArgumentException("Invalid version range " + range, e);
        }
        this.lastRule().range = range;
        return this;
    }

    /** Gives the last rule a human readable reason, shown in its messages. */
    public ConditionalMixin because(String reason) {
        this.lastRule().reason = reason;
        return this;
    }

    /** Logs a skip caused by the last rule as a warning rather than as info. */
    public ConditionalMixin orWarn() {
        this.lastRule().warn = true;
        return this;
    }

    /** Makes an unmet last rule crash the game instead of skipping the configuration. */
    public ConditionalMixin orCrash() {
        this.lastRule().crash = true;
        return this;
    }

    /**
     * Registers the configurations with {@link Mixins#addConfiguration} unless one of
     * the conditions or rules is not satisfied.
     *
     * @return whether the configurations were registered
     */
    public boolean register() {
        ILogger logger = MixinService.getService().getLogger("CleanMix");
        String configurations = Arrays.toString(this.configurations);
        // A failed condition or option short-circuits, and the mod rules are not evaluated at all.
        if (this.disabledBy != null) {
            logger.debug("Skipping {} as it {}.", configurations, this.disabledBy);
            return false;
        }
        List<String> unmet = new ArrayList<>();
        List<String> crashes = new ArrayList<>();
        boolean warn = false;
        for (ModRule rule : this.rules) {
            // A conflicts or discourages rule is met when the mod is absent or fails its name or
            // version restriction. A version on it narrows the conflict to that range.
            if (rule.desired == rule.matches()) {
                continue;
            }
            // Crash is checked before disables, so orCrash also turns a recommends or discourages
            // rule into a crash.
            if (rule.crash) {
                crashes.add(rule.describe(rule.desired ? "needs" : "conflicts with"));
                continue;
            }
            if (rule.disables) {
                unmet.add(rule.describe(rule.desired ? "needs" : "conflicts with"));
                // One orWarn rule among the unmet ones raises the whole skip message to a warning.
                warn |= rule.warn;
                continue;
            }
            // Soft rules are logged as soon as they are found, even when the configuration ends up
            // skipped or crashing.
            logger.warn("{} may have issues as it {}.", configurations, rule.describe(rule.desired ? "works best with" : "works badly with"));
        }
        // Crashes take priority over skips. All crashing rules are gathered first so that one
        // message lists every one of them.
        if (!crashes.isEmpty()) {
            CleanMixHooks.crash(configurations + " " + String.join(", and ", crashes) + ".");
            // This is reached only if the crash call returns.
            return false;
        }
        if (!unmet.isEmpty()) {
            if (warn) {
                logger.warn("Skipping {} as it {}.", configurations, String.join(", and ", unmet));
            } else {
                logger.info("Skipping {} as it {}.", configurations, String.join(", and ", unmet));
            }
            return false;
        }
        // With no configuration names, nothing is added but true is still returned.
        for (String configuration : this.configurations) {
            logger.info("Adding [{}] mixin configuration.", configuration);
            Mixins.addConfiguration(configuration);
        }
        return true;
    }

    private void disable(String reason) {
        // Only the first reason is kept, and later disabling calls are ignored.
        if (this.disabledBy == null) {
            this.disabledBy = reason;
        }
    }

    private ConditionalMixin rule(String modId, boolean desired, boolean disables) {
        this.rules.add(new ModRule(modId, desired, disables));
        return this;
    }

    /**
     * The refining methods always modify the most recently added rule, so they must follow the
     * rule they refine.
     */
    private ModRule lastRule() {
        if (this.rules.isEmpty()) {
            throw new IllegalStateException("No mod was given to refine, call requires, conflicts, recommends or discourages first");
        }
        return this.rules.get(this.rules.size() - 1);
    }

    private static final class ModRule {

        private final String modId;
        private final boolean desired;
        /** Whether an unmet rule skips its configuration, rather than only logging a warning. */
        private final boolean disables;
        private String name;
        private String range;
        private String reason;
        private boolean warn;
        private boolean crash;

        private ModRule(String modId, boolean desired, boolean disables) {
            this.modId = modId;
            this.desired = desired;
            this.disables = disables;
        }

        private boolean matches() {
            CleanroomModDiscoverer discoverer = CleanroomModDiscoverer.instance();
            // The mod must be present and pass every restriction that was set. Unset restrictions
            // are skipped.
            return discoverer.isModPresent(this.modId)
                   && (this.name == null || discoverer.isModNamed(this.modId, this.name))
                   && (this.range == null || discoverer.isModVersionInRange(this.modId, this.range));
        }

        private String describe(String relation) {
            // For example: needs foo named Foo [1.0,) (some reason).
            StringBuilder description = new StringBuilder(relation).append(' ').append(this.modId);
            if (this.name != null) {
                description.append(" named ").append(this.name);
            }
            if (this.range != null) {
                description.append(' ').append(this.range);
            }
            if (this.reason != null) {
                description.append(" (").append(this.reason).append(')');
            }
            return description.toString();
        }
    }
}
