/*
 * Moves classes that use the external mixinsquared API onto equivalents in this class, and
 * registers the mixin editors that carry out that API's work. transform scans each class for the
 * external package prefix and lets Rewriter replace calls, instanceof checks and method handles on
 * adjustable-node types with static calls into get/set/with/value/kind/copyOf/defaultNode here.
 * Renamer then points every remaining reference at this class, Node or the nested interfaces while
 * the class is written. The original bytes are returned when nothing changed. Canceller and
 * Adjuster instances become IMixinEditor registrations, and adapt/unadapt convert between raw
 * annotation-node values and the values the API exposes.
 */
package zone.rong.mixinbooter.fb;

import com.google.common.primitives.Bytes;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.edit.AnnotationEdit;
import org.spongepowered.asm.mixin.edit.IMixinEditor;
import org.spongepowered.asm.mixin.edit.MixinEdits;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;
import org.spongepowered.asm.util.asm.ASM;

import top.outlands.foundation.TransformerDelegate;

public final class MixinSquared implements IClassTransformer {

    /**
     * Internal-name prefix of the external API; Renamer maps names under it, and its ASCII bytes
     * drive the quick pre-scan in transform.
     */
    private static final String PACKAGE = "com/bawnorton/mixinsquared/";

    /**
     * Every class under this prefix except INJECTION_POINT and FACTORY counts as a node type (see
     * isNode) and is renamed to Node.
     */
    private static final String TOOLS = "com/bawnorton/mixinsquared/adjuster/tools/";
    private static final String INJECTION_POINT = TOOLS + "AdjustableAtNode$InjectionPoint";
    private static final String FACTORY = TOOLS + "AdjustableAnnotationNode$AdjustableAnnotationNodeFactory";

    /**
     * Internal names are stored as plain bytes in the class file's constant pool when they are
     * ASCII, so a raw byte search can pass over classes that never mention the prefix without
     * parsing them.
     */
    private static final byte[] PACKAGE_BYTES = PACKAGE.getBytes(StandardCharsets.US_ASCII);
    /**
     * Slash form, used as the owner of every rewritten static call and as the target name in
     * Renamer.
     */
    private static final String SELF = MixinSquared.class.getName().replace('.', '/');
    private static final String NODE = SELF + "$Node";
    private static final String ANNOTATION_NODE = Type.getInternalName(AnnotationNode.class);

    private static final String TARGET_HANDLER = "Lcom/bawnorton/mixinsquared/TargetHandler;";
    private static final String HANDLER_SELECTOR = "@MixinSquared:Handler";
    private static final String AT = "Lorg/spongepowered/asm/mixin/injection/At;";

    /**
     * Names of every public method of AnnotationNode, including those from Object; a call on a
     * node type with one of these names needs no rewrite, because Node extends AnnotationNode and
     * still has it after renaming, so no warning is logged for it.
     */
    private static final Set<String> INHERITED = new HashSet<>();
    /**
     * Node class name to {annotation descriptor, comma-separated member keys}. The descriptor
     * replaces instanceof checks; the keys say which members defaultNode fills, in order:
     * "method,at" sets method from the first value and at from the second, "" takes no values, and
     * null stops defaultNode from being rewritten for that kind.
     */
    private static final Map<String, String[]> KINDS = Map.ofEntries(
            entry("AdjustableAccessorNode", "Lorg/spongepowered/asm/mixin/gen/Accessor;", ""),
            entry("AdjustableInvokerNode", "Lorg/spongepowered/asm/mixin/gen/Invoker;", ""),
            entry("AdjustableOverwriteNode", "Lorg/spongepowered/asm/mixin/Overwrite;", ""),
            entry("AdjustableConstantNode", "Lorg/spongepowered/asm/mixin/injection/Constant;", ""),
            entry("AdjustableSliceNode", "Lorg/spongepowered/asm/mixin/injection/Slice;", ""),
            entry("AdjustableNextNode", "Lorg/spongepowered/asm/mixin/injection/Next;", ""),
            entry("AdjustableModifyConstantNode", "Lorg/spongepowered/asm/mixin/injection/ModifyConstant;", ""),
            entry("AdjustableRedirectNode", "Lorg/spongepowered/asm/mixin/injection/Redirect;", null),
            entry("AdjustableLocalNode", "Lcom/llamalad7/mixinextras/sugar/Local;", ""),
            entry("AdjustableWrapWithConditionNode", "Lcom/llamalad7/mixinextras/injector/v2/WrapWithCondition;", ""),
            entry("AdjustableAtNode", AT, "value"),
            entry("AdjustableDescNode", "Lorg/spongepowered/asm/mixin/injection/Desc;", "value"),
            entry("AdjustableDefinitionNode", "Lcom/llamalad7/mixinextras/expression/Definition;", "id"),
            entry("AdjustableDefinitionsNode", "Lcom/llamalad7/mixinextras/expression/Definitions;", "value"),
            entry("AdjustableExpressionNode", "Lcom/llamalad7/mixinextras/expression/Expression;", "value"),
            entry("AdjustableExpressionsNode", "Lcom/llamalad7/mixinextras/expression/Expressions;", "value"),
            entry("AdjustableInjectNode", "Lorg/spongepowered/asm/mixin/injection/Inject;", "at"),
            entry("AdjustableModifyArgNode", "Lorg/spongepowered/asm/mixin/injection/ModifyArg;", "at"),
            entry("AdjustableModifyArgsNode", "Lorg/spongepowered/asm/mixin/injection/ModifyArgs;", "at"),
            entry("AdjustableModifyVariableNode", "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;", "at"),
            entry("AdjustableModifyExpressionValueNode", "Lcom/llamalad7/mixinextras/injector/ModifyExpressionValue;", "method,at"),
            entry("AdjustableModifyReceiverNode", "Lcom/llamalad7/mixinextras/injector/ModifyReceiver;", "method,at"),
            entry("AdjustableModifyReturnValueNode", "Lcom/llamalad7/mixinextras/injector/ModifyReturnValue;", "method,at"),
            entry("AdjustableWrapMethodNode", "Lcom/llamalad7/mixinextras/injector/wrapmethod/WrapMethod;", "method"),
            entry("AdjustableWrapOperationNode", "Lcom/llamalad7/mixinextras/injector/wrapoperation/WrapOperation;", "method"));

    static {
        // Filled once at class initialisation and only read afterwards.
        for (Method method : AnnotationNode.class.getMethods()) {
            INHERITED.add(method.getName());
        }
    }

    /**
     * Registers the class transformer and an editor that resolves TargetHandler annotations in
     * every mixin.
     */
    static void install() {
        TransformerDelegate.registerTransformer(new MixinSquared());
        MixinEdits.register(new IMixinEditor() {

            @Override
            public void edit(String mixinClassName, ClassNode mixin) {
                targetHandlers(mixin);
            }
        });
    }

    /**
     * Calls to the bootstrap class are renamed to land here, so these entry points exist and do
     * nothing.
     */
    public static void init() {}

    public static void reOrderExtensions() {}

    /**
     * The canceller sees a one-element target list; returning true from shouldCancel makes
     * shouldApply false, so the mixin is skipped for that target.
     */
    public static void register(Canceller canceller) {
        MixinEdits.register(new IMixinEditor() {

            @Override
            public boolean shouldApply(String mixinClassName, String targetClassName) {
                return !canceller.shouldCancel(Collections.singletonList(targetClassName), mixinClassName);
            }

            @Override
            public String toString() {
                return canceller.getClass().getName();
            }
        });
    }

    /**
     * Each visible annotation on each mixin method is wrapped in a fresh Node and passed to the
     * adjuster. A null result deletes the annotation and anything else replaces it in place; the
     * ListIterator makes both legal mid-iteration.
     */
    public static void register(Adjuster adjuster) {
        MixinEdits.register(new IMixinEditor() {

            @Override
            public void edit(String mixinClassName, ClassNode mixin) {
                // Computed once per mixin and shared by every adjust call for its methods.
                List<String> targets = targets(mixin);
                for (MethodNode method : mixin.methods) {
                    if (method.visibleAnnotations == null) {
                        continue;
                    }
                    ListIterator<AnnotationNode> iterator = method.visibleAnnotations.listIterator();
                    while (iterator.hasNext()) {
                        Node node = adjuster.adjust(targets, mixinClassName, method, new Node(iterator.next()));
                        if (node == null) {
                            iterator.remove();
                        } else {
                            iterator.set(node);
                        }
                    }
                }
            }

            @Override
            public String toString() {
                return adjuster.getClass().getName();
            }
        });
    }

    /**
     * Reads the raw stored value and, when the member is absent, falls back to the default
     * declared on the annotation interface, found by reflection. The value is then converted by
     * adapt using the member's return type. If the annotation class or member can't be loaded,
     * only a stored value is returned and it is adapted without type information.
     */
    public static Object get(Object node, String key) {
        AnnotationNode annotation = (AnnotationNode) node;
        Method member = member(annotation.desc, key);
        Object value = AnnotationEdit.of(annotation).get(key);
        if (value == null && member != null) {
            value = member.getDefaultValue();
        }
        return adapt(value, member == null ? null : member.getReturnType());
    }

    /**
     * The value goes through unadapt first, so enums, InjectionPoint constants and arrays are
     * stored in raw annotation form.
     */
    public static void set(Object node, Object value, String key) {
        AnnotationEdit.of((AnnotationNode) node).set(key, unadapt(value));
    }

    /**
     * Read-modify-write: the operator receives the adapted value (default included) and its result
     * is stored back. The same node is returned so rewritten withX calls keep their result on the
     * stack.
     */
    public static Object with(Object node, UnaryOperator<Object> operator, String key) {
        set(node, operator.apply(get(node, key)), key);
        return node;
    }

    /**
     * Compares descriptors only, e.g. Inject.class matches a node whose desc is
     * "Lorg/spongepowered/asm/mixin/injection/Inject;".
     */
    public static boolean is(Object node, Class<? extends Annotation> type) {
        return ((AnnotationNode) node).desc.equals(Type.getDescriptor(type));
    }

    /**
     * Target of rewritten instanceof checks: true only for a Node whose descriptor matches, so a
     * plain AnnotationNode never passes.
     */
    public static boolean kind(Object node, String desc) {
        return node instanceof Node && ((Node) node).desc.equals(desc);
    }

    /**
     * Target of rewritten fromNode and copy calls; the copy is a new Node filled from the source.
     */
    public static Node copyOf(AnnotationNode node) {
        return new Node(node);
    }

    /**
     * Target of rewritten fromList calls: the factory is applied to each node in list order.
     */
    public static List<Node> fromList(List<AnnotationNode> nodes, Factory factory) {
        List<Node> result = new ArrayList<>(nodes.size());
        for (AnnotationNode node : nodes) {
            result.add(factory.create(node));
        }
        return result;
    }

    /**
     * The three overloads match defaultNode calls with zero, one and two values; rewritten calls
     * push the kind's descriptor and key string after the values.
     */
    public static Node defaultNode(String desc, String keys) {
        return create(desc, keys);
    }

    public static Node defaultNode(Object value, String desc, String keys) {
        return create(desc, keys, value);
    }

    public static Node defaultNode(Object first, Object second, String desc, String keys) {
        return create(desc, keys, first, second);
    }

    /**
     * Raw access for rewritten get(key): no default lookup and no adaptation, and empty when the
     * member is not set.
     */
    public static Optional<Object> value(Object node, String key) {
        return Optional.ofNullable(AnnotationEdit.of((AnnotationNode) node).get(key));
    }

    /**
     * Raw counterpart for rewritten set(key, value); the value is stored unconverted.
     */
    public static void value(Object node, String key, Object value) {
        AnnotationEdit.of((AnnotationNode) node).set(key, value);
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        // Classes in the external package and this class with its nested classes (their names
        // share the prefix) are never rewritten.
        if (bytes == null || transformedName.startsWith("com.bawnorton.mixinsquared.") || transformedName.startsWith(MixinSquared.class.getName())) {
            return bytes;
        }
        // No occurrence of the prefix means no reference to the API, so parsing is skipped.
        if (Bytes.indexOf(bytes, PACKAGE_BYTES) < 0) {
            return bytes;
        }
        try {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, ClassReader.EXPAND_FRAMES);
            Rewriter rewriter = new Rewriter(node);
            // Iterates a copy of the method list; bridges gather in rewriter.bridges and are
            // appended only after every original method is rewritten, so they are never rewritten
            // themselves.
            for (MethodNode method : new ArrayList<>(node.methods)) {
                rewriter.rewrite(method);
            }
            node.methods.addAll(rewriter.bridges);
            // COMPUTE_MAXS recomputes stack sizes, which grow when replacements push extra
            // constants such as key strings.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            Renamer renamer = new Renamer();
            // Renaming happens while writing, so node types in descriptors, frames, handles and
            // casts, including those in the new bridges, all become Node or the nested types
            // together.
            node.accept(new ClassRemapper(writer, renamer));
            // The original bytes are kept unless a rename or a rewrite actually happened.
            return !renamer.renamed && !rewriter.changed ? bytes : writer.toByteArray();
        } catch (Throwable error) {
            // Any failure leaves the class untouched and only logs it.
            logger().error("Failed to move {} off MixinSquared", transformedName, error);
            return bytes;
        }
    }

    private static void targetHandlers(ClassNode mixin) {
        for (MethodNode method : mixin.methods) {
            AnnotationNode handler = Annotations.get(method.visibleAnnotations, TARGET_HANDLER);
            if (handler == null) {
                continue;
            }
            method.visibleAnnotations.remove(handler);
            String selector = "@Merged(" + Annotations.getValue(handler, "mixin") + "::" + Annotations.getValue(handler, "name") + ")";
            for (AnnotationNode injector : method.visibleAnnotations) {
                List<String> targets = (List<String>) Annotations.getValue(injector, "method");
                if (targets != null) {
                    // Replaced in place in the list returned for the annotation; other entries are
                    // left as they are.
                    targets.replaceAll(value -> HANDLER_SELECTOR.equals(value) ? selector : value);
                }
            }
        }
    }

    private static List<String> targets(ClassNode mixin) {
        List<String> targets = new ArrayList<>();
        AnnotationNode annotation = Annotations.getInvisible(mixin, Mixin.class);
        if (annotation != null) {
            for (Type type : Annotations.<Type>getValue(annotation, "value", true)) {
                targets.add(type.getClassName());
            }
            for (String target : Annotations.<String>getValue(annotation, "targets", true)) {
                targets.add(target.replace('/', '.'));
            }
        }
        return targets;
    }

    /**
     * Values are paired with keys by position, so values must be at least as many as the keys. An
     * empty key string yields no names, and any values are then ignored.
     */
    private static Node create(String desc, String keys, Object... values) {
        Node node = new Node(desc);
        String[] names = keys.isEmpty() ? new String[0] : keys.split(",");
        for (int i = 0; i < names.length; i++) {
            set(node, values[i], names[i]);
        }
        return node;
    }

    /**
     * Loads the annotation interface without initialising it and looks up the member. Null when
     * either can't be found, which makes get skip defaults and type-driven adaptation.
     */
    private static Method member(String desc, String key) {
        try {
            return Class.forName(Type.getType(desc).getClassName(), false, MixinSquared.class.getClassLoader()).getMethod(key);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Enums stored as {descriptor, name} become the constant of the member's enum type, using the
     * component type for array members. For example, {desc, "AFTER"} becomes the AFTER constant.
     * Arrays and lists become new lists with each element adapted the same way. Nested annotation
     * nodes are wrapped as Node. Reflective defaults become API shapes: an annotation default
     * becomes a Node carrying only its descriptor, and a Class default becomes an ASM Type.
     */
    private static Object adapt(Object value, Class<?> type) {
        Class<?> element = type != null && type.isArray() ? type.getComponentType() : type;
        if (value instanceof String[] pair && element != null && element.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) element, pair[1]);
        }
        if (value instanceof Object[] array) {
            value = Arrays.asList(array);
        }
        if (value instanceof List<?> list) {
            List<Object> adapted = new ArrayList<>(list.size());
            for (Object item : list) {
                adapted.add(adapt(item, element));
            }
            return adapted;
        }
        if (value instanceof AnnotationNode node) {
            return new Node(node);
        }
        if (value instanceof Annotation annotation) {
            return new Node(Type.getDescriptor(annotation.annotationType()));
        }
        if (value instanceof Class<?> clazz) {
            return Type.getType(clazz);
        }
        return value;
    }

    /**
     * Reverse of adapt for storing. An InjectionPoint becomes its string (HEAD gives "HEAD",
     * CUSTOM gives its custom name), and an enum becomes {declaring-class descriptor, constant
     * name}. Arrays and lists become lists with elements converted recursively, and everything
     * else, Node included, is stored as given.
     */
    private static Object unadapt(Object value) {
        if (value instanceof InjectionPoint point) {
            return point.value();
        }
        if (value instanceof Enum<?> constant) {
            return new String[] {Type.getDescriptor(constant.getDeclaringClass()), constant.name()};
        }
        if (value instanceof Object[] array) {
            value = Arrays.asList(array);
        }
        if (value instanceof List<?> list) {
            List<Object> raw = new ArrayList<>(list.size());
            for (Object item : list) {
                raw.add(unadapt(item));
            }
            return raw;
        }
        return value;
    }

    /**
     * Null-tolerant because it is also applied to a class's superName.
     */
    private static boolean isNode(String owner) {
        return owner != null
                && owner.startsWith(TOOLS)
                && !owner.equals(INJECTION_POINT)
                && !owner.equals(FACTORY);
    }

    /**
     * Prefixes the tools package so KINDS keys are full internal names, matching call owners and
     * instanceof operands.
     */
    private static Map.Entry<String, String[]> entry(String node, String desc, String keys) {
        return Map.entry(TOOLS + node, new String[] {desc, keys});
    }

    private static ILogger logger() {
        return MixinService.getService().getLogger("MixinBooter|MixinSquared");
    }

    /**
     * Per-class rewrite state: signatures declared by the class, synthesized bridge methods, a
     * handle-to-bridge cache so each handle gets at most one bridge, and whether any instruction
     * was changed.
     */
    private static final class Rewriter {

        private final ClassNode owner;
        private final Set<String> declared = new HashSet<>();
        private final List<MethodNode> bridges = new ArrayList<>();
        private final Map<Handle, Handle> bridged = new HashMap<>();
        private boolean changed;

        /**
         * Taken before any bridge exists, so isNodeCall can tell methods the class declares from
         * methods it inherits from a node superclass.
         */
        Rewriter(ClassNode owner) {
            this.owner = owner;
            for (MethodNode method : owner.methods) {
                declared.add(method.name + method.desc);
            }
        }

        /**
         * Works on an array snapshot so instructions can be inserted and removed while walking.
         * Each replacement is inserted after the original and consumes the same operands: receiver
         * and arguments for calls, the object for instanceof. Calls with no rewrite that are not
         * AnnotationNode methods stay unchanged and are only logged.
         */
        void rewrite(MethodNode method) {
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn instanceof MethodInsnNode call && isNodeCall(call.owner, call.name, call.desc)) {
                    // Constructor calls stay as they are; Renamer later points their owner at
                    // Node.
                    if (call.name.equals("<init>")) {
                        continue;
                    }
                    InsnList replacement = rewrite(call.getOpcode(), call.owner, call.name, call.desc);
                    if (replacement != null) {
                        method.instructions.insert(call, replacement);
                        method.instructions.remove(call);
                        changed = true;
                    } else if (!INHERITED.contains(call.name)) {
                        unsupported(method, call.owner + "." + call.name + call.desc);
                    }
                } else if (insn.getOpcode() == Opcodes.INSTANCEOF && KINDS.containsKey(((TypeInsnNode) insn).desc)) {
                    InsnList replacement = new InsnList();
                    replacement.add(new LdcInsnNode(KINDS.get(((TypeInsnNode) insn).desc)[0]));
                    replacement.add(new MethodInsnNode(Opcodes.INVOKESTATIC, SELF, "kind", "(Ljava/lang/Object;Ljava/lang/String;)Z", false));
                    method.instructions.insert(insn, replacement);
                    method.instructions.remove(insn);
                    changed = true;
                } else if (insn instanceof InvokeDynamicInsnNode dynamic) {
                    for (int i = 0; i < dynamic.bsmArgs.length; i++) {
                        if (dynamic.bsmArgs[i] instanceof Handle handle
                                && isNode(handle.getOwner())
                                && handle.getTag() != Opcodes.H_NEWINVOKESPECIAL) {
                            Handle bridge = bridged.computeIfAbsent(handle, this::bridge);
                            if (bridge != null) {
                                dynamic.bsmArgs[i] = bridge;
                                changed = true;
                            } else if (!INHERITED.contains(handle.getName())) {
                                unsupported(method, handle.getOwner() + "::" + handle.getName());
                            }
                        }
                    }
                }
            }
        }

        /**
         * && binds tighter than ||: either the owner is a node type, or the call targets this
         * class, its superclass is a node type and the method is inherited rather than declared
         * here.
         */
        private boolean isNodeCall(String owner, String name, String desc) {
            return isNode(owner) || owner.equals(this.owner.name)
                    && isNode(this.owner.superName)
                    && !declared.contains(name + desc);
        }

        /**
         * Static handles keep their descriptor. For virtual and interface handles the receiver
         * becomes the first parameter, so a handle to getValue()Ljava/lang/String; on owner X gets
         * the bridge descriptor (LX;)Ljava/lang/String;. Other handle kinds, or members with no
         * rewrite, give null.
         */
        private Handle bridge(Handle handle) {
            String desc;
            InsnList body;
            if (handle.getTag() == Opcodes.H_INVOKESTATIC) {
                desc = handle.getDesc();
                body = rewrite(Opcodes.INVOKESTATIC, handle.getOwner(), handle.getName(), desc);
            } else if (handle.getTag() == Opcodes.H_INVOKEVIRTUAL || handle.getTag() == Opcodes.H_INVOKEINTERFACE) {
                desc = "(L" + handle.getOwner() + ";" + handle.getDesc().substring(1);
                int opcode = handle.getTag() == Opcodes.H_INVOKEVIRTUAL ? Opcodes.INVOKEVIRTUAL : Opcodes.INVOKEINTERFACE;
                body = rewrite(opcode, handle.getOwner(), handle.getName(), handle.getDesc());
            } else {
                return null;
            }
            if (body == null) {
                return null;
            }
            boolean isInterface = (owner.access & Opcodes.ACC_INTERFACE) != 0;
            // Interface owners get a public static bridge and classes a private static one, both
            // synthetic.
            int access = Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC | (isInterface ? Opcodes.ACC_PUBLIC : Opcodes.ACC_PRIVATE);
            // Numbered by the current bridge count, so names are unique within the class:
            // mixinsquared$bridge$0, mixinsquared$bridge$1, and so on.
            MethodNode bridge = new MethodNode(access, "mixinsquared$bridge$" + bridges.size(), desc, null, null);
            int local = 0;
            // Loads each parameter from its slot, advancing by the type's size so long and double
            // take two slots, which rebuilds the exact operand stack the rewritten call sequence
            // expects.
            for (Type arg : Type.getArgumentTypes(desc)) {
                bridge.instructions.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), local));
                local += arg.getSize();
            }
            bridge.instructions.add(body);
            Type result = Type.getReturnType(desc);
            bridge.instructions.add(new InsnNode(result == Type.VOID_TYPE ? Opcodes.RETURN : result.getOpcode(Opcodes.IRETURN)));
            bridges.add(bridge);
            return new Handle(Opcodes.H_INVOKESTATIC, owner.name, bridge.name, desc, isInterface);
        }

        /**
         * Only logs; the member reference stays in the class.
         */
        private void unsupported(MethodNode method, String member) {
            logger().warn("{}.{} uses MixinSquared's {}, which Cleanroom does not support", owner.name, method.name, member);
        }

        /**
         * Builds the instruction sequence that replaces one call, or returns null when no rewrite
         * applies. Supported static calls are defaultNode with at most two values on a kind with
         * non-null keys, plus fromNode and fromList. INVOKESPECIAL calls, such as super calls, are
         * never rewritten. Instance calls map get/set/with accessors to the static helpers, and
         * each sequence expects the original receiver and arguments already on the stack.
         */
        private static InsnList rewrite(int opcode, String owner, String name, String descriptor) {
            InsnList list = new InsnList();
            Type[] args = Type.getArgumentTypes(descriptor);
            Type result = Type.getReturnType(descriptor);
            String[] kind = KINDS.get(owner);
            if (opcode == Opcodes.INVOKESTATIC) {
                if (name.equals("defaultNode") && kind != null && kind[1] != null && args.length <= 2) {
                    list.add(new LdcInsnNode(kind[0]));
                    list.add(new LdcInsnNode(kind[1]));
                    // One Object parameter per original argument, followed by the pushed
                    // descriptor and keys, which selects the matching defaultNode overload.
                    hook(list, "defaultNode", "(" + "Ljava/lang/Object;".repeat(args.length) + "Ljava/lang/String;Ljava/lang/String;)L" + NODE + ";");
                } else if (name.equals("fromNode")) {
                    hook(list, "copyOf", "(L" + ANNOTATION_NODE + ";)L" + NODE + ";");
                } else if (name.equals("fromList")) {
                    hook(list, "fromList", "(Ljava/util/List;L" + SELF + "$Factory;)Ljava/util/List;");
                } else {
                    return null;
                }
            } else if (opcode != Opcodes.INVOKESPECIAL) {
                if (name.equals("as")) {
                    // Discards the top operand so the receiver is left as the call's result; every
                    // node type becomes the single Node type, so no conversion is needed.
                    list.add(new InsnNode(Opcodes.POP));
                } else if (name.equals("is")) {
                    hook(list, "is", "(Ljava/lang/Object;Ljava/lang/Class;)Z");
                } else if (name.equals("copy")) {
                    hook(list, "copyOf", "(L" + ANNOTATION_NODE + ";)L" + NODE + ";");
                } else if (name.equals("get") && args.length == 1) {
                    hook(list, "value", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/util/Optional;");
                } else if (name.equals("set") && args.length == 2) {
                    hook(list, "value", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)V");
                } else if (accessor(name, "get") && args.length == 0) {
                    list.add(new LdcInsnNode(key(name, 3)));
                    hook(list, "get", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;");
                    cast(list, result);
                } else if (accessor(name, "set") && args.length == 1 && result == Type.VOID_TYPE) {
                    box(list, args[0]);
                    list.add(new LdcInsnNode(key(name, 3)));
                    hook(list, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V");
                } else if (accessor(name, "with") && args.length == 1) {
                    list.add(new LdcInsnNode(key(name, 4)));
                    hook(list, "with", "(Ljava/lang/Object;Ljava/util/function/UnaryOperator;Ljava/lang/String;)Ljava/lang/Object;");
                    cast(list, result);
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return list;
        }

        private static void hook(InsnList list, String name, String descriptor) {
            list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, SELF, name, descriptor, false));
        }

        /**
         * Reference types are only cast. Primitives are cast to their box and unboxed: int gives
         * CHECKCAST java/lang/Integer followed by intValue()I.
         */
        private static void cast(InsnList list, Type type) {
            if (type.getSort() == Type.OBJECT || type.getSort() == Type.ARRAY) {
                list.add(new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName()));
                return;
            }
            Type boxed = boxed(type);
            list.add(new TypeInsnNode(Opcodes.CHECKCAST, boxed.getInternalName()));
            list.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, boxed.getInternalName(), type.getClassName() + "Value", "()" + type.getDescriptor(), false));
        }

        /**
         * References pass through unchanged; boolean becomes
         * Boolean.valueOf(Z)Ljava/lang/Boolean;.
         */
        private static void box(InsnList list, Type type) {
            if (type.getSort() == Type.OBJECT || type.getSort() == Type.ARRAY) {
                return;
            }
            Type boxed = boxed(type);
            list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, boxed.getInternalName(), "valueOf", "(" + type.getDescriptor() + ")" + boxed.getDescriptor(), false));
        }

        /**
         * The character after the prefix must be uppercase: "getValue" matches "get", while "get"
         * and "getter" do not.
         */
        private static boolean accessor(String name, String prefix) {
            return name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()));
        }

        /**
         * Drops the prefix and lowercases the next letter: ("getValue", 3) gives "value" and
         * ("withAt", 4) gives "at".
         */
        private static String key(String name, int prefixLength) {
            return Character.toLowerCase(name.charAt(prefixLength)) + name.substring(prefixLength + 1);
        }

        private static Type boxed(Type type) {
            // Any sort not listed, DOUBLE included, maps to Double.
            String owner = switch (type.getSort()) {
                case Type.BOOLEAN -> "java/lang/Boolean";
                case Type.CHAR -> "java/lang/Character";
                case Type.BYTE -> "java/lang/Byte";
                case Type.SHORT -> "java/lang/Short";
                case Type.INT -> "java/lang/Integer";
                case Type.FLOAT -> "java/lang/Float";
                case Type.LONG -> "java/lang/Long";
                default -> "java/lang/Double";
            };
            return Type.getObjectType(owner);
        }
    }

    /**
     * Redirects references from the external API to members of this class while the class is
     * written, and records whether any name was changed so transform can keep the original bytes
     * otherwise.
     */
    private static final class Renamer extends Remapper {

        private boolean renamed;

        Renamer() {
            super(ASM.API_VERSION);
        }

        @Override
        public String map(String internalName) {
            // The bootstrap and both registrars collapse to this class, and the API interfaces map
            // to the nested ones. Explicit cases come before the prefix test, so InjectionPoint
            // and Factory don't become Node. Any other tools class becomes Node, and names outside
            // these are returned unchanged.
            String mapped = switch (internalName) {
                case PACKAGE + "MixinSquaredBootstrap",
                     PACKAGE + "canceller/MixinCancellerRegistrar",
                     PACKAGE + "adjuster/MixinAnnotationAdjusterRegistrar" -> SELF;
                case PACKAGE + "api/MixinCanceller" -> SELF + "$Canceller";
                case PACKAGE + "api/MixinAnnotationAdjuster" -> SELF + "$Adjuster";
                case INJECTION_POINT -> SELF + "$InjectionPoint";
                case FACTORY -> SELF + "$Factory";
                default -> internalName.startsWith(TOOLS) ? NODE : null;
            };
            if (mapped == null) {
                return internalName;
            }
            renamed = true;
            return mapped;
        }
    }

    /**
     * The single concrete type every adjustable node class is renamed to, so instanceof checks,
     * casts and descriptors in rewritten code all refer to it.
     */
    public static class Node extends AnnotationNode {

        /**
         * Fills this node with the source node's members by having the source visit it.
         */
        public Node(AnnotationNode node) {
            super(ASM.API_VERSION, node.desc);
            node.accept(this);
        }

        /**
         * Descriptor-only node with no members, used by create and by adapt for annotation
         * defaults.
         */
        Node(String desc) {
            super(ASM.API_VERSION, desc);
        }
    }

    public interface Canceller {

        /**
         * Returning true makes the editor skip the mixin for the listed target.
         */
        boolean shouldCancel(List<String> targets, String mixinClassName);
    }

    public interface Adjuster {

        /**
         * Returning null removes the annotation from the method; any other node replaces it.
         */
        Node adjust(List<String> targets, String mixinClassName, MethodNode method, Node node);
    }

    public interface Factory {

        /**
         * Used by fromList, once per annotation.
         */
        Node create(AnnotationNode node);
    }

    /**
     * Renamed target of the external injection-point type. unadapt stores a constant as its string
     * value, e.g. the At value member.
     */
    public enum InjectionPoint {
        HEAD, TAIL, INVOKE, INVOKE_ASSIGN, INVOKE_STRING, FIELD, NEW, CONSTANT, JUMP, CUSTOM;

        /**
         * Held on the single CUSTOM constant, so each custom call replaces the name that every
         * CUSTOM reference yields when it is later stored.
         */
        private String customName;

        public static InjectionPoint custom(String name) {
            CUSTOM.customName = name;
            return CUSTOM;
        }

        /**
         * Builds an At node whose value is set through unadapt, so it is stored as this point's
         * string.
         */
        public Node toNode() {
            return defaultNode(this, AT, "value");
        }

        /**
         * CUSTOM needs a name set first, otherwise storing it throws IllegalStateException.
         */
        private String value() {
            if (this != CUSTOM) {
                return name();
            }
            if (customName == null) {
                throw new IllegalStateException("Custom InjectionPoint name not set");
            }
            return customName;
        }
    }
}
