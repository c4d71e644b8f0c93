// Stand-in for the loader's injection data: the class names the host builds as mod containers.
package net.minecraftforge.fml.relauncher;

import java.util.ArrayList;
import java.util.List;

public final class FMLInjectionData {

    public static final List<String> containers = new ArrayList<>();

    private FMLInjectionData() {}
}
