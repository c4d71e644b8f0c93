// Stand-in for the loader's description of a mod.
package net.minecraftforge.fml.common;

public class ModMetadata {

    public String modId;
    public String name;
    public String version;
    /** The mod id this mod is listed under. */
    public String parent;
}
