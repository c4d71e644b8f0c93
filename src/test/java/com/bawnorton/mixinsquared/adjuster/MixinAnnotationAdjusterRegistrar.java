/*
 * Register takes an adjuster and discards it; if a call is not moved, the empty body does nothing.
 */
package com.bawnorton.mixinsquared.adjuster;

import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

/** The library's registrar, as mods compile against it; MixinSquared moves calls off it. */
public final class MixinAnnotationAdjusterRegistrar {

    public static void register(MixinAnnotationAdjuster adjuster) {
    }
}
