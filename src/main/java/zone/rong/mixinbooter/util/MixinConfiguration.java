package zone.rong.mixinbooter.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for {@link zone.rong.mixinbooter.util.ConditionalMixin} fields.
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface MixinConfiguration {

    /**
     * Name given to the provided {@link zone.rong.mixinbooter.util.ConditionalMixin} instance of the field.
     */
    String name();

    /**
     * Dependencies set up on the provided {@link zone.rong.mixinbooter.util.ConditionalMixin} instance of the field.
     */
    Dependency[] depends() default {};

    // An empty target list means this can only appear as an element of depends(), never directly
    // on a declaration. Runtime retention lets it be read by reflection.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface Dependency {

        String modid();

        String version() default "";

        boolean crash() default true;

        String reason() default "";
    }

}
