// Stand-in for the launcher's transformer registry: hands transformers to Launch.classLoader.
package top.outlands.foundation;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;

public final class TransformerDelegate {

    private TransformerDelegate() {}

    public static void registerTransformer(IClassTransformer transformer) {
        Launch.classLoader.registerTransformer(transformer);
    }
}
