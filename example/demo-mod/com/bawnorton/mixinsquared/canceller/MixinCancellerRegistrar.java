/*
 * A registration entry point whose body only throws UnsupportedOperationException, so any call
 * that reaches it unchanged fails at runtime.
 */
package com.bawnorton.mixinsquared.canceller;

import com.bawnorton.mixinsquared.api.MixinCanceller;

/** The MixinSquared library's registrar, as mods compile against it; calls to it are moved onto MixinSquared. */
public final class MixinCancellerRegistrar {

    private MixinCancellerRegistrar() {}

    public static void register(MixinCanceller canceller) {
        throw new UnsupportedOperationException("Moved onto MixinSquared when the class is loaded");
    }
}
