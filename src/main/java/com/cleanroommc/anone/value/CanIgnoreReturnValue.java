package com.cleanroommc.anone.value;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method whose result, usually the receiver for chaining, may be ignored by callers.
 */
@Documented
@Target(ElementType.METHOD)
public @interface CanIgnoreReturnValue {
}
