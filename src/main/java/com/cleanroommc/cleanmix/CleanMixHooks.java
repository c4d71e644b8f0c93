/*
 * Holds only the crash hook; the private constructor keeps the class from being instantiated.
 */
package com.cleanroommc.cleanmix;

public final class CleanMixHooks {

    private CleanMixHooks() {}

    /**
     * Stops the game: the exception unwinds the loading stage, which reports its message as the crash.
     */
    public static void crash(String message) {
        throw new IllegalStateException(message);
    }
}
