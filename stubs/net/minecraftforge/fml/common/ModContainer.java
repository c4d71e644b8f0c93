// Stand-in for the loader's view of a mod.
package net.minecraftforge.fml.common;

import com.google.common.eventbus.EventBus;

import java.io.File;

public interface ModContainer {

    String getModId();

    String getName();

    String getVersion();

    ModMetadata getMetadata();

    File getSource();

    boolean registerBus(EventBus bus, LoadController controller);
}
