// Stand-in for Mixin's registry of editors, with the two calls Mixin makes before it applies a mixin.
package org.spongepowered.asm.mixin.edit;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.tree.ClassNode;

public final class MixinEdits {

    private static final List<IMixinEditor> editors = new ArrayList<>();

    private MixinEdits() {}

    public static void register(IMixinEditor editor) {
        editors.add(editor);
    }

    /** Runs every editor, in the order they were registered. */
    public static void edit(String mixinClassName, ClassNode mixin) {
        for (IMixinEditor editor : editors) {
            editor.edit(mixinClassName, mixin);
        }
    }

    /** Holds only if every editor agrees. */
    public static boolean shouldApply(String mixinClassName, String targetClassName) {
        for (IMixinEditor editor : editors) {
            if (!editor.shouldApply(mixinClassName, targetClassName)) {
                return false;
            }
        }
        return true;
    }
}
