// Stand-in for Mixin's editing view of an annotation node.
package org.spongepowered.asm.mixin.edit;

import java.util.ArrayList;

import org.objectweb.asm.tree.AnnotationNode;
import org.spongepowered.asm.util.Annotations;

public final class AnnotationEdit {

    private final AnnotationNode node;

    private AnnotationEdit(AnnotationNode node) {
        this.node = node;
    }

    public static AnnotationEdit of(AnnotationNode node) {
        return new AnnotationEdit(node);
    }

    public Object get(String key) {
        return Annotations.getValue(this.node, key);
    }

    /** Replaces the key's value, or adds the pair when the key is absent. */
    public void set(String key, Object value) {
        if (this.node.values == null) {
            this.node.values = new ArrayList<>();
        }
        // Names and values alternate, so names sit at even indices.
        for (int i = 0; i < this.node.values.size(); i += 2) {
            if (key.equals(this.node.values.get(i))) {
                this.node.values.set(i + 1, value);
                return;
            }
        }
        this.node.values.add(key);
        this.node.values.add(value);
    }
}
