// Stand-in for the loader's controller of the loading stages.
package net.minecraftforge.fml.common;

public class LoadController {
}
