/*
 * Presents the mods ModDiscoverer reports as a map from mod id to ModInfo, worked out on each call
 * rather than taken from stored entries. The HashMap subclass overrides size, lookups and views to
 * query ModDiscoverer, and builds a ModInfo from the id, version and name it reports. isModPresent
 * forwards straight to ModDiscoverer.
 */
package lorlerel.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import zone.rong.mixinbooter.service.ModDiscoverer;

public abstract class FermiumJarScanner {

    /**
     * Every overridden method reads ModDiscoverer, so answers follow its current set of present
     * mods, not entries held in the map.
     */
    static final Map<String, ModInfo> presentMods = new HashMap<String, ModInfo>() {

        @Override
        public int size() {
            return ModDiscoverer.getPresentMods().size();
        }

        @Override
        public boolean isEmpty() {
            return ModDiscoverer.getPresentMods().isEmpty();
        }

        @Override
        public boolean containsKey(Object key) {
            // Non-String keys, null included, are reported absent without asking ModDiscoverer.
            return key instanceof String modId && ModDiscoverer.isModPresent(modId);
        }

        @Override
        public ModInfo get(Object key) {
            if (!containsKey(key)) {
                return null;
            }
            String modId = (String) key;
            // A new ModInfo is built on every lookup, so two gets of the same id return distinct
            // objects.
            return new ModInfo(modId, ModDiscoverer.getModVersion(modId), ModDiscoverer.getModName(modId));
        }

        @Override
        public ModInfo getOrDefault(Object key, ModInfo defaultValue) {
            ModInfo info = get(key);
            return info == null ? defaultValue : info;
        }

        @Override
        public Set<String> keySet() {
            return ModDiscoverer.getPresentMods();
        }

        @Override
        public Collection<ModInfo> values() {
            // Values are built by calling get for each id in keySet, in that set's iteration
            // order.
            return keySet().stream().map(this::get).collect(Collectors.toList());
        }

        @Override
        public Set<Entry<String, ModInfo>> entrySet() {
            return keySet().stream()
                .map(modId -> new AbstractMap.SimpleImmutableEntry<>(modId, get(modId)))
                .collect(Collectors.toSet());
        }

        @Override
        public void forEach(BiConsumer<? super String, ? super ModInfo> action) {
            // Pairs each present id with a freshly built ModInfo, passing both to the action.
            keySet().forEach(modId -> action.accept(modId, get(modId)));
        }

    };

    public static boolean isModPresent(String modID) {
        return ModDiscoverer.isModPresent(modID);
    }

}
