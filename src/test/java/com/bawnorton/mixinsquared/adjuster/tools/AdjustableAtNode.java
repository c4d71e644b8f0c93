package com.bawnorton.mixinsquared.adjuster.tools;

import org.objectweb.asm.tree.AnnotationNode;

public abstract class AdjustableAtNode extends AdjustableAnnotationNode {

    protected AdjustableAtNode(AnnotationNode node) {
        super(node);
    }

    public enum InjectionPoint {
        HEAD, TAIL;

        public AdjustableAtNode toNode() {
            return null;
        }
    }
}
