// Stand-in for Mixin's annotation node helpers.
package org.spongepowered.asm.util;

import java.util.List;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Annotations {

    private Annotations() {}

    public static AnnotationNode get(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    public static AnnotationNode getInvisible(ClassNode classNode, Class<?> annotationClass) {
        return get(classNode.invisibleAnnotations, Type.getDescriptor(annotationClass));
    }

    /** The value as the node stores it, so edits to a returned list land in the node. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(AnnotationNode annotation, String key) {
        // A null annotation throws here, whereas Mixin's getValue returns null for it.
        if (annotation.values != null) {
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (key.equals(annotation.values.get(i))) {
                    return (T) annotation.values.get(i + 1);
                }
            }
        }
        return null;
    }

    public static <T> List<T> getValue(AnnotationNode annotation, String key, boolean notNull) {
        List<T> value = getValue(annotation, key);
        return value == null && notNull ? List.of() : value;
    }
}
