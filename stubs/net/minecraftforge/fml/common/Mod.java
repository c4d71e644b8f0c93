// Stand-in for the loader's annotation that declares a mod class; discovery reads it from class files.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

    String modid();

    String name() default "";

    String version() default "";

    /** For example {@code required-after:lorlerel;after:jei@[1.0,)}. */
    String dependencies() default "";
}
