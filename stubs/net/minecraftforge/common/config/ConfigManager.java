// Stand-in for the loader's config system. The host would sync the class's fields with its cfg
// file; here the fields keep the values the class gives them.
package net.minecraftforge.common.config;

public final class ConfigManager {

    private ConfigManager() {}

    public static void register(Class<?> config) {
    }
}
