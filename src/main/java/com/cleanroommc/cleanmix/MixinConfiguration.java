package com.cleanroommc.cleanmix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the mixin configuration a field refers to.
 */
@Retention(RetentionPolicy.RUNTIME)

@Target(ElementType.FIELD)
public @interface MixinConfiguration {

    /**
     * The name of the mixin configuration.
     */
    String name();

    /** The mods this configuration depends on. */
    Dependency[] depends() default {};

    /** A mod the configuration relies on. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface Dependency {

        /** The mod the configuration requires. */
        String modid();

        /**
         * A version range the required mod must fall in, empty meaning any version.
         */
        String version() default "";

        /**
         * Whether an unmet dependency crashes the game rather than skipping the
         * configuration.
         */
        boolean crash() default true;

        /** A human readable reason, used in the reported issues. */
        String reason() default "";
    }
}
