/*
 * Pins the arithmetic checks of FSMPreconditions and their exact messages.
 */
package com.cleanroommc.kirino.schemata.fsm;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FSMPreconditionsTest {

    @Test
    void rangeSizeIsExact() {
        // Both bounds are inclusive, so 0 to 9 is 10 values.
        assertEquals(10, FSMPreconditions.rangeSize(0, 9));
        // The span 0 to Integer.MAX_VALUE - 1 holds exactly Integer.MAX_VALUE values, the largest
        // size accepted.
        assertEquals(Integer.MAX_VALUE, FSMPreconditions.rangeSize(0, Integer.MAX_VALUE - 1));
        assertEquals("Argument \"lowerBound\"=5 must not exceed \"upperBound\"=4.", assertThrows(IllegalArgumentException.class, () -> FSMPreconditions.rangeSize(5, 4)).getMessage());
        // This span holds 2^32 values, more than an int can count.
        assertEquals("Range from \"lowerBound\"=-2147483648 to \"upperBound\"=2147483647 is too large for an array-backed FSM.", assertThrows(IllegalArgumentException.class, () -> FSMPreconditions.rangeSize(Integer.MIN_VALUE, Integer.MAX_VALUE)).getMessage());
    }

    @Test
    void transitionCountRejectsOverflow() {
        // 3 states times 4 inputs gives 12 entries.
        assertEquals(12, FSMPreconditions.transitionCount(3, 4));
        // 65536 times 32768 is 2^31, one past Integer.MAX_VALUE.
        assertEquals("Transition table for \"stateCount\"=65536 and \"inputCount\"=32768 is too large.", assertThrows(IllegalArgumentException.class, () -> FSMPreconditions.transitionCount(65536, 32768)).getMessage());
    }

    @Test
    void enumConstantsNeedAnEnum() {
        assertArrayEquals(TimeUnit.values(), FSMPreconditions.enumConstants(TimeUnit.class));
        // The raw cast gets past the generic bound, so the non-enum check is reached at runtime.
        assertEquals("Argument \"enumClass\"=class java.lang.String must be an enum class.", assertThrows(IllegalArgumentException.class, () -> FSMPreconditions.enumConstants((Class) String.class)).getMessage());
        // A null class gives NullPointerException, not IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> FSMPreconditions.enumConstants(null));
    }
}
