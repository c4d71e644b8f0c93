/*
 * Declares demomod; the discoverer reads its single dependency, lorlerel, from this annotation.
 */
package demo;

import net.minecraftforge.fml.common.Mod;

@Mod(modid = "demomod", name = "Demo Mod", version = "1.0", dependencies = "required-after:lorlerel")
public class DemoMod {
}
