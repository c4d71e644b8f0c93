package com.cleanroommc.hidefromuserdev;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a package whose types are internal and left out of what mod developers compile against.
 */
@Target(ElementType.PACKAGE)
public @interface HideFromUserdev {
}
