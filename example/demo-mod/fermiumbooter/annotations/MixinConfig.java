/*
 * Defines the annotations of a config class, all kept at runtime. MixinConfig on the class names
 * its config file and says when the class loads. MixinToggle on a field ties one boolean option to
 * mixin configurations. CompatHandling ties those configurations to other mods, and
 * CompatHandlingContainer lets it repeat on a field.
 */
package fermiumbooter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotations of a LorleRel config class, as mods compile against them. FBMod reads them from
 * the class file, so a value left at its default is absent there.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MixinConfig {

    /** The config file, config/{name}.cfg, that holds the toggles' options. */
    String name();

    /** Whether the class is loaded, running its static initializer, in the coremod phase. */
    boolean classloadEarly() default false;

    /** A field whose option turns mixin configurations on or off. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface MixinToggle {

        /**
         * Each of the three configuration names is empty by default; DemoMixinConfig sets
         * earlyMixin or lateMixin, one per field.
         */
        String mixinJson() default "";

        String earlyMixin() default "";

        String lateMixin() default "";

        /**
         * The option's value when the config file gives none.
         */
        boolean defaultValue() default false;
    }

    /** A mod that the toggle's configurations need, or must not meet. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @Repeatable(CompatHandlingContainer.class)
    @interface CompatHandling {

        String modid();

        /**
         * True means the configurations need the mod; false means they must not meet it.
         */
        boolean desired() default true;

        boolean disableMixin() default true;

        String modName() default "";

        String targetVersionRange() default "";

        String reason() default "";
    }

    /**
     * The container Java uses when CompatHandling appears more than once on one field; value holds
     * the repeated entries in source order.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface CompatHandlingContainer {

        CompatHandling[] value();
    }
}
