package unnamed;

import java.io.File;
import java.util.Set;

/**
 * Told about installing secondary dex files into a class loader.
 */
public interface ClassLoaderListener {

    boolean shouldInstall(ClassLoader loader, File indexFile, File indexDir, boolean useReflection);

    void notifyLoaded(ClassLoader processClassLoader, Set<File> activeDexes);
}
