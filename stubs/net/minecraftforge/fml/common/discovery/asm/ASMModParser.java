// Stand-in for the loader's class file reader used in mod discovery: parses the class with ASM
// and gives every annotation on the class and on its fields.
package net.minecraftforge.fml.common.discovery.asm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

public class ASMModParser {

    private final Type type;
    private final List<ModAnnotation> annotations = new ArrayList<>();

    public ASMModParser(InputStream stream) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(stream).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        this.type = Type.getObjectType(node.name);
        // Class annotations get a null member here; FML's parser gives them the class name.
        this.add(null, node.visibleAnnotations);
        this.add(null, node.invisibleAnnotations);
        // Only class and field annotations are read; FML's parser records method annotations too.
        for (FieldNode field : node.fields) {
            this.add(field.name, field.visibleAnnotations);
            this.add(field.name, field.invisibleAnnotations);
        }
    }

    public Type getASMType() {
        return this.type;
    }

    public List<ModAnnotation> getAnnotations() {
        return this.annotations;
    }

    private void add(String member, List<AnnotationNode> nodes) {
        if (nodes != null) {
            for (AnnotationNode node : nodes) {
                this.annotations.add(new ModAnnotation(Type.getType(node.desc), member, values(node)));
            }
        }
    }

    private static Map<String, Object> values(AnnotationNode node) {
        Map<String, Object> values = new HashMap<>();
        if (node.values != null) {
            for (int i = 0; i < node.values.size(); i += 2) {
                values.put((String) node.values.get(i), value(node.values.get(i + 1)));
            }
        }
        return values;
    }

    /** Arrays stay lists and a nested annotation becomes its own map of values. */
    private static Object value(Object value) {
        if (value instanceof AnnotationNode node) {
            return values(node);
        }
        if (value instanceof List<?> list) {
            return list.stream().map(ASMModParser::value).toList();
        }
        return value;
    }
}
