// Stand-in for the loader's container of a mod that has no mod class of its own.
package net.minecraftforge.fml.common;

import com.google.common.eventbus.EventBus;

import java.io.File;

/**
 * Implements only these six members, unlike the loader's DummyModContainer, which implements all
 * of ModContainer.
 */
public class DummyModContainer implements ModContainer {

    private final ModMetadata metadata;

    public DummyModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String getModId() {
        return this.metadata.modId;
    }

    @Override
    public String getName() {
        return this.metadata.name;
    }

    @Override
    public String getVersion() {
        return this.metadata.version;
    }

    @Override
    public ModMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public File getSource() {
        return null;
    }

    @Override
    public boolean registerBus(EventBus bus, LoadController controller) {
        return false;
    }
}
