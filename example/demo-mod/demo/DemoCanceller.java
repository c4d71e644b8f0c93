/*
 * Cancels exactly one mixin, and only where it targets the vanilla title screen; every other mixin
 * is left to apply.
 */
package demo;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;

public class DemoCanceller implements MixinCanceller {

    /**
     * Both names are compared exactly, so the same mixin aimed at other classes still applies.
     */
    @Override
    public boolean shouldCancel(List<String> targetClassNames, String mixinClassName) {
        // The demo mod draws the title screen itself, so the other mod's mixin into it would clash.
        return mixinClassName.equals("othermod.mixin.TitleScreenMixin") && targetClassNames.contains("net.minecraft.client.gui.GuiMainMenu");
    }
}
