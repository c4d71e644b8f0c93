// Stand-in for the launcher's class transformer type.
package net.minecraft.launchwrapper;

public interface IClassTransformer {

    byte[] transform(String name, String transformedName, byte[] bytes);
}
