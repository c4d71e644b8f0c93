/*
 * Unlike the demo mod's copy, register here has an empty body, so a call that is not moved does
 * nothing.
 */
package com.bawnorton.mixinsquared.canceller;

import com.bawnorton.mixinsquared.api.MixinCanceller;

/** The library's registrar, as mods compile against it; MixinSquared moves calls off it. */
public final class MixinCancellerRegistrar {

    public static void register(MixinCanceller canceller) {
    }
}
