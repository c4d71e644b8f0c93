// Stand-in for the mod loader: only its list of built containers, which the host fills.
package net.minecraftforge.fml.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Loader {

    private static final Loader INSTANCE = new Loader();

    private final Map<String, ModContainer> indexedModList = new LinkedHashMap<>();

    private Loader() {}

    public static Loader instance() {
        return INSTANCE;
    }

    /** The containers by mod id. */
    public Map<String, ModContainer> getIndexedModList() {
        // A mutable live map, unlike the real Loader's immutable copy.
        return this.indexedModList;
    }
}
