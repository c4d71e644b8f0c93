/*
 * Extends the adjustable annotation node with a getter and setter for Mixin's At.Shift, and lists
 * two injection points, HEAD and TAIL.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import org.objectweb.asm.tree.AnnotationNode;
import org.spongepowered.asm.mixin.injection.At;

public abstract class AdjustableAtNode extends AdjustableAnnotationNode {

    protected AdjustableAtNode(AnnotationNode node) {
        super(node);
    }

    public abstract At.Shift getShift();

    public abstract void setShift(At.Shift shift);

    public enum InjectionPoint {
        HEAD, TAIL;

        public AdjustableAtNode toNode() {
            return null;
        }
    }
}
