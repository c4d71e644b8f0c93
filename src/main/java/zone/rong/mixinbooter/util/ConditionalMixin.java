package zone.rong.mixinbooter.util;

/**
 * Configure a Mixin to be conditionally enabled.
 * Forwards every call to a Cleanmix {@link com.cleanroommc.cleanmix.ConditionalMixin}.
 */
@Deprecated
public final class ConditionalMixin {

    /**
     * The constructor is private, so these factories are the only way to get a wrapper, and each
     * wrapper gets a delegate built by the matching Cleanmix factory.
     */
    public static ConditionalMixin of(String... configurations) {
        return new ConditionalMixin(com.cleanroommc.cleanmix.ConditionalMixin.of(configurations));
    }

    public static ConditionalMixin of(boolean condition, String... configurations) {
        return new ConditionalMixin(com.cleanroommc.cleanmix.ConditionalMixin.of(condition, configurations));
    }

    /**
     * Holds all configuration; the wrapper keeps no state of its own, so every call below only
     * forwards to this delegate.
     */
    private final com.cleanroommc.cleanmix.ConditionalMixin delegate;

    private ConditionalMixin(com.cleanroommc.cleanmix.ConditionalMixin delegate) {
        this.delegate = delegate;
    }

    /**
     * Define a config option that can disable this Mixin.
     *
     * @return this
     */
    public ConditionalMixin option(String category, String name, boolean enabledByDefault) {
        // The delegate's return value is discarded and this wrapper is returned instead, so
        // chained calls stay on this type rather than switching to the Cleanmix one.
        this.delegate.option(category, name, enabledByDefault);
        return this;
    }

    /**
     * Define a config field of the given class that can disable this Mixin.
     *
     * @param marker the class containing the config field
     * @return this
     */
    @SuppressWarnings("UnusedReturnValue")
    public ConditionalMixin option(Class<?> marker, String field) {
        this.delegate.option(marker, field);
        return this;
    }

    public ConditionalMixin requires(String modid) {
        this.delegate.requires(modid);
        return this;
    }

    public ConditionalMixin conflicts(String modid) {
        this.delegate.conflicts(modid);
        return this;
    }

    public ConditionalMixin recommends(String modid) {
        this.delegate.recommends(modid);
        return this;
    }

    public ConditionalMixin discourages(String modid) {
        this.delegate.discourages(modid);
        return this;
    }

    public ConditionalMixin named(String name) {
        this.delegate.named(name);
        return this;
    }

    public ConditionalMixin version(String predicate) {
        this.delegate.version(predicate);
        return this;
    }

    /**
     * Feedback given to people to understand why this Mixin is not loaded.
     *
     * @param reason the reason to display
     */
    public ConditionalMixin because(String reason) {
        this.delegate.because(reason);
        return this;
    }

    /**
     * Warn if a dependency is not matched.
     */
    public ConditionalMixin orWarn() {
        this.delegate.orWarn();
        return this;
    }

    /**
     * Crash if a dependency is not matched.
     */
    public ConditionalMixin orCrash() {
        this.delegate.orCrash();
        return this;
    }

    /**
     * Registers the configured condition with the delegate.
     *
     * @return the delegate's result
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean register() {
        // Ends the chain: returns the delegate's result, not this wrapper.
        return this.delegate.register();
    }

}
