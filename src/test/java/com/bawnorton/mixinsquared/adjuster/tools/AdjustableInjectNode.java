/*
 * An abstract node for an inject annotation that exposes its target method names, its cancellable
 * flag and its At entries. withAt maps the current list of At nodes through an operator and
 * returns a node, so changes to that list go through it.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import java.util.List;
import java.util.function.UnaryOperator;

import org.objectweb.asm.tree.AnnotationNode;

public abstract class AdjustableInjectNode extends AdjustableAnnotationNode {

    protected AdjustableInjectNode(AnnotationNode node) {
        super(node);
    }

    public static AdjustableInjectNode defaultNode(List<AdjustableAtNode> at) {
        return null;
    }

    public abstract List<String> getMethod();

    public abstract void setMethod(List<String> method);

    public abstract AdjustableInjectNode withAt(UnaryOperator<List<AdjustableAtNode>> operator);

    public abstract boolean getCancellable();

    public abstract void setCancellable(boolean cancellable);
}
