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

/** A mod written against the MixinSquared library; MixinSquaredTest loads it through the launcher. */
public final class SquaredMod {

    static {
        MixinCancellerRegistrar.register((targets, mixin) -> mixin.equals("squaredmod.FooMixin") && targets.contains("a.Target"));
        MixinAnnotationAdjusterRegistrar.register(SquaredMod::adjust);
    }

    private static AdjustableAnnotationNode adjust(List<String> targets, String mixin, MethodNode handler, AdjustableAnnotationNode node) {
        if (node.is(Deprecated.class)) {
            return null;
        }
        if (handler.name.equals("replace")) {
            return AdjustableInjectNode.defaultNode(List.of(AdjustableAtNode.InjectionPoint.HEAD.toNode()));
        }
        if (!handler.name.equals("edit") || !(node instanceof AdjustableInjectNode)) {
            return node;
        }
        AdjustableInjectNode inject = node.as(AdjustableInjectNode.class);
        Function<AdjustableInjectNode, List<String>> methods = AdjustableInjectNode::getMethod;
        inject.setMethod(List.of(String.join(",", targets) + "::" + methods.apply(inject).get(0)));
        inject.set("cancellable", inject.get("cancellable").isEmpty());
        inject.setRemap(!inject.getCancellable());
        return inject.withAt(at -> {
            List<AdjustableAtNode> points = new ArrayList<>(at);
            points.add(AdjustableAtNode.InjectionPoint.TAIL.toNode());
            return points;
        });
    }
}
