// Stand-in for Mixin's annotation on a mixin class, kept in the class file but not at run time.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {

    /**
     * Mixin's own annotation also declares priority and remap, which this one lacks.
     */
    Class<?>[] value() default {};

    String[] targets() default {};
}
