// Stand-in for Mixin's hook that edits a mixin before it is applied, or keeps it off a target.
package org.spongepowered.asm.mixin.edit;

import org.objectweb.asm.tree.ClassNode;

public interface IMixinEditor {

    default void edit(String mixinClassName, ClassNode mixin) {
    }

    default boolean shouldApply(String mixinClassName, String targetClassName) {
        return true;
    }
}
