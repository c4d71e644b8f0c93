// Stand-in for the game's registry name, written namespace:path.
package unnamed;

public class ResourceLocation {

    private final String namespace;

    public ResourceLocation(String resourceName) {
        // The namespace is not lowercased here, unlike the game's.
        int colon = resourceName.indexOf(':');
        // The game's own names are written without a namespace.
        this.namespace = colon < 0 ? "minecraft" : resourceName.substring(0, colon);
    }

    public String getNamespace() {
        return this.namespace;
    }
}
