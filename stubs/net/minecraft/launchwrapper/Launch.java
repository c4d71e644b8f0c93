// Stand-in for the launcher's entry point: only the state the loader sets before the coremod phase.
package net.minecraft.launchwrapper;

import java.io.File;

public final class Launch {

    /** The game folder, holding mods/ and config/. */
    public static File minecraftHome;
    public static LaunchClassLoader classLoader;

    private Launch() {}
}
