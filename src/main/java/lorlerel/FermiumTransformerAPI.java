/*
 * Turns transformer-blocking requests into a logged warning under the MixinBooter logger naming
 * the transformer; nothing is blocked, and the class list passed to blockTransformerFromClasses is
 * not used.
 */
package lorlerel;

import org.spongepowered.asm.service.MixinService;

import zone.rong.mixinbooter.Tags;

@SuppressWarnings("unused")
public abstract class FermiumTransformerAPI {

    public static void blockTransformer(String name) {
        MixinService.getService().getLogger(Tags.MOD_NAME).warn("Ignoring request to block transformer {}, transformer blocking is not supported.", name);
    }

    public static void blockTransformerFromClasses(String name, String ... classes) {
        blockTransformer(name);
    }

}
