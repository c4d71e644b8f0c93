// Stand-in for the loader's record of one annotation found in a class file.
package net.minecraftforge.fml.common.discovery.asm;

import java.util.Map;

import org.objectweb.asm.Type;

public class ModAnnotation {

    private final Type type;
    private final String member;
    private final Map<String, Object> values;

    ModAnnotation(Type type, String member, Map<String, Object> values) {
        this.type = type;
        this.member = member;
        this.values = values;
    }

    public Type getASMType() {
        return this.type;
    }

    /** The annotated field's name, null for an annotation on the class itself. */
    public String getMember() {
        return this.member;
    }

    public Map<String, Object> getValues() {
        return this.values;
    }
}
