// Stand-in for the game's biome: its name and its registry name, null while unregistered.
package unnamed;

public class Biome {

    private final String name;
    private final ResourceLocation registryName;

    public Biome(String name, ResourceLocation registryName) {
        this.name = name;
        this.registryName = registryName;
    }

    public String getName() {
        return this.name;
    }

    public ResourceLocation getRegistryName() {
        return this.registryName;
    }
}
