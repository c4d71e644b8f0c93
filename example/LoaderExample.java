/*
 * Runs the loader's stages against the game folder given as the first argument, then prints what
 * they produced. The stages share global state: Launch's home folder and class loader, the
 * Loader's indexed mod list and Mixin's list of configurations. For that reason they must run in
 * the order written: the early step, then the containers, then the late step.
 */
import com.cleanroommc.client.DebugOverlayHooks;

import java.io.File;
import java.net.URL;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.relauncher.FMLInjectionData;

import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.edit.MixinEdits;

import unnamed.Biome;
import unnamed.ResourceLocation;

import zone.rong.mixinbooter.fb.FBMod;

/**
 * Plays the game's loader on a game folder: the coremod phase, the mod containers and the late
 * mixins, then shows what Mixin was given.
 */
public final class LoaderExample {

    private LoaderExample() {}

    public static void main(String[] args) throws Exception {
        // CleanroomModDiscoverer reads the mods folder under this path on its first use, so it has
        // to be set before any stage runs.
        Launch.minecraftHome = new File(args[0]);
        Launch.classLoader = new LaunchClassLoader(new URL[0]);
        FBMod.applyEarly();
        for (String name : FMLInjectionData.containers) {
            // Each named class is initialized and built through its public no-argument
            // constructor; a class without one stops the whole run.
            ModContainer container = (ModContainer) Class.forName(name, true, Launch.classLoader).getConstructor().newInstance();
            Loader.instance().getIndexedModList().put(container.getModId(), container);
        }
        FBMod.applyLate();

        System.out.println("Mixin configurations, in the order Mixin applies them:");
        for (String configuration : Mixins.getConfigs()) {
            System.out.println("  " + configuration);
        }
        // DemoCanceller answers true for exactly this mixin and target pair.
        System.out.println("Mixin applies othermod.mixin.TitleScreenMixin to the title screen: " + MixinEdits.shouldApply("othermod.mixin.TitleScreenMixin", "net.minecraft.client.gui.GuiMainMenu"));
        // As DebugOverlayHooksTest shows, the part in parentheses is the name of the mod indexed
        // as lorlerel, or lorlerel itself when none is indexed.
        System.out.println("Debug overlay biome line: " + DebugOverlayHooks.formatBiome(new Biome("Demo Plains", new ResourceLocation("lorlerel:demo_plains"))));
    }
}
