/*
 * Registers a mixin canceller and an annotation adjuster with MixinSquared from a static
 * initializer, so both take effect as soon as the class is initialized. The adjuster sees each
 * annotation on a mixin handler and returns it unchanged, returns a replacement, or returns null
 * to drop it.
 */
package squaredmod;

import com.bawnorton.mixinsquared.adjuster.MixinAnnotationAdjusterRegistrar;
import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAtNode;
import com.bawnorton.mixinsquared.adjuster.tools.AdjustableInjectNode;
import com.bawnorton.mixinsquared.canceller.MixinCancellerRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/** A mod written against the MixinSquared library; MixinSquaredTest loads it through the launcher. */
public final class SquaredMod {

    static {
        // Cancels only squaredmod.FooMixin, and only when its targets include a.Target.
        MixinCancellerRegistrar.register((targets, mixin) -> mixin.equals("squaredmod.FooMixin") && targets.contains("a.Target"));
        MixinAnnotationAdjusterRegistrar.register(SquaredMod::adjust);
    }

    private static AdjustableAnnotationNode adjust(List<String> targets, String mixin, MethodNode handler, AdjustableAnnotationNode node) {
        if (node.is(Deprecated.class)) {
            return null;
        }
        if (handler.name.equals("replace") && node instanceof AdjustableInjectNode) {
            return AdjustableInjectNode.defaultNode(List.of(AdjustableAtNode.InjectionPoint.HEAD.toNode()));
        }
        // Everything except @Inject on a handler named edit passes through unchanged.
        if (!handler.name.equals("edit") || !node.is(Inject.class)) {
            return node;
        }
        AdjustableInjectNode inject = node.as(AdjustableInjectNode.class);
        Function<AdjustableInjectNode, List<String>> methods = AdjustableInjectNode::getMethod;
        // Targets a.Target and b.Other with method foo give the single selector
        // a.Target,b.Other::foo.
        inject.setMethod(List.of(String.join(",", targets) + "::" + methods.apply(inject).get(0)));
        inject.setCancellable(!inject.getCancellable());
        // This is read after the flip, so once cancellable holds a value, remap is set to false.
        inject.set("remap", inject.get("cancellable").isEmpty());
        return inject.withAt(at -> {
            List<AdjustableAtNode> points = new ArrayList<>(at);
            AdjustableAtNode head = points.get(0);
            // An unset shift reads as NONE and becomes AFTER, and TAIL then copies it.
            head.setShift(head.getShift() == At.Shift.NONE ? At.Shift.AFTER : At.Shift.BEFORE);
            AdjustableAtNode tail = AdjustableAtNode.InjectionPoint.TAIL.toNode();
            tail.setShift(head.getShift());
            points.add(tail);
            return points;
        });
    }
}
