package unnamed;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Remembers, per class loader, the dex files last reported active and when.
 */
public final class MultiDexHelper {

    public static final Map<ClassLoader, Set<File>> ACTIVE_DEXES = new WeakHashMap<>();
    public static final Map<ClassLoader, Long> LOADED_AT = new WeakHashMap<>();

    public static synchronized void notifyLoaded(ClassLoader processClassLoader, Set<File> activeDexes) {
        ACTIVE_DEXES.put(processClassLoader, new HashSet<>(activeDexes));
        LOADED_AT.put(processClassLoader, System.currentTimeMillis());
    }

    /**
     * True when the loader has no dexes recorded, the index file is missing or changed since they
     * were, or a recorded dex is gone from indexDir. With useReflection the dexes are put into the
     * loader's pathList by reflection, so a loader without that field gets false: there is nothing
     * to install them into.
     */
    public static synchronized boolean shouldInstall(
            ClassLoader loader, File indexFile, File indexDir, boolean useReflection) {
        if (useReflection && !hasField(loader.getClass(), "pathList")) {
            return false;
        }
        Set<File> active = ACTIVE_DEXES.get(loader);
        if (active == null || !indexFile.isFile() || indexFile.lastModified() > LOADED_AT.get(loader)) {
            return true;
        }
        for (File dex : active) {
            if (!new File(indexDir, dex.getName()).isFile()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredField(name);
                return true;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        return false;
    }
}
