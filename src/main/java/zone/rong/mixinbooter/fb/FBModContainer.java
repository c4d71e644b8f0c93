/*
 * Supplies a dummy container that lists lorlerel as a present mod under MixinBooter: its metadata
 * carries FBMod.ID, a display name, FBMod.API_VERSION and MixinBooter's id as parent.
 * FBMod.applyEarly adds this class's name to FML's injected containers; the source is FML's own
 * location, and registerBus accepts the bus without using it.
 */
package zone.rong.mixinbooter.fb;

import com.google.common.eventbus.EventBus;

import java.io.File;

import net.minecraftforge.fml.common.DummyModContainer;
import net.minecraftforge.fml.common.LoadController;
import net.minecraftforge.fml.common.ModMetadata;
import net.minecraftforge.fml.common.asm.FMLSanityChecker;

import zone.rong.mixinbooter.Tags;

/** A dummy container that makes LorleRel show as a present mod. */
public class FBModContainer extends DummyModContainer {

    private static ModMetadata metadata() {
        ModMetadata meta = new ModMetadata();
        meta.modId = FBMod.ID;
        meta.name = "LorleRel";
        meta.version = FBMod.API_VERSION;
        meta.parent = Tags.MOD_ID;
        return meta;
    }

    public FBModContainer() {
        super(metadata());
    }

    /** Reports FML's own location as the source. */
    @Override
    public File getSource() {
        return FMLSanityChecker.fmlLocation;
    }

    @Override
    public boolean registerBus(EventBus bus, LoadController controller) {
        return true;
    }

}
