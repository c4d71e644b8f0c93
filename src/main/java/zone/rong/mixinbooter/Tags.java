/*
 * Mod id, display name and version constants; MOD_NAME also names loggers.
 */
package zone.rong.mixinbooter;

public final class Tags {

    public static final String MOD_ID = "mixinbooter";
    public static final String MOD_NAME = "MixinBooter";
    public static final String VERSION = "12.1";

    private Tags() {}

}
