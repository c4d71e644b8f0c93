// Stand-in for the loader's coremod that records where the loader's own jar is.
package net.minecraftforge.fml.common.asm;

import java.io.File;

public final class FMLSanityChecker {

    public static File fmlLocation;

    private FMLSanityChecker() {}
}
