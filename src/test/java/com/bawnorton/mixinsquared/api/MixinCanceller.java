/*
 * Answers, for one mixin and the classes it targets, whether it should be cancelled.
 */
package com.bawnorton.mixinsquared.api;

import java.util.List;

/** The library's canceller, as mods compile against it. */
public interface MixinCanceller {

    boolean shouldCancel(List<String> targetClassNames, String mixinClassName);
}
