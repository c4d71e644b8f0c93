/*
 * Adjuster contract: the adjuster is handed a mixin, its target classes, one handler method and
 * one of its annotations, and returns an annotation node for it.
 */
package com.bawnorton.mixinsquared.api;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;

import java.util.List;

import org.objectweb.asm.tree.MethodNode;

/** The library's annotation adjuster, as mods compile against it. */
public interface MixinAnnotationAdjuster {

    AdjustableAnnotationNode adjust(List<String> targetClassNames, String mixinClassName, MethodNode handlerNode, AdjustableAnnotationNode annotationNode);
}
