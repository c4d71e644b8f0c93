// Stand-in for the launcher's class loader: defines the classes of its own URLs after every
// registered transformer has run on them, and leaves every other class to its parent.
package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {

    private final List<IClassTransformer> transformers = new ArrayList<>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, LaunchClassLoader.class.getClassLoader());
    }

    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    public void registerTransformer(IClassTransformer transformer) {
        this.transformers.add(transformer);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            URL resource = findResource(name.replace('.', '/') + ".class");
            if (resource == null) {
                return super.loadClass(name, resolve);
            }
            try (InputStream in = resource.openStream()) {
                byte[] bytes = in.readAllBytes();
                for (IClassTransformer transformer : this.transformers) {
                    // Passes the same name twice; the real LaunchClassLoader passes the
                    // untransformed and transformed names, which differ once a renaming
                    // transformer is set.
                    bytes = transformer.transform(name, name, bytes);
                }
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
