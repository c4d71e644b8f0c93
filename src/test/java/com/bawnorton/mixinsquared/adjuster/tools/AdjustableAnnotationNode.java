/*
 * An abstract ASM annotation node that carries only the wrapped node's descriptor. The values of
 * node are not copied, so subclasses answer is, as, get and set themselves, each keyed by
 * attribute name.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import java.lang.annotation.Annotation;
import java.util.Optional;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;

/** The library's annotation node, as mods compile against it; MixinSquared moves calls off it. */
public abstract class AdjustableAnnotationNode extends AnnotationNode {

    protected AdjustableAnnotationNode(AnnotationNode node) {
        super(Opcodes.ASM9, node.desc);
    }

    public abstract boolean is(Class<? extends Annotation> type);

    public abstract <T extends AdjustableAnnotationNode> T as(Class<T> type);

    public abstract <T> Optional<T> get(String key);

    public abstract void set(String key, Object value);
}
