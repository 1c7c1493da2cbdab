/*
 * Forwards both ClassLoaderListener callbacks, the install check and the loaded-dex notice, to the
 * matching static methods of MultiDexHelper, returning its decision unchanged.
 */
package unnamed;

import java.io.File;
import java.util.Set;

public final class MultiDexListener implements ClassLoaderListener {

  @Override
  public final boolean shouldInstall(
      ClassLoader loader, File indexFile, File indexDir, boolean useReflection) {
    return MultiDexHelper.shouldInstall(loader, indexFile, indexDir, useReflection);
  }

  @Override
  public final void notifyLoaded(ClassLoader processClassLoader, Set<File> activeDexes) {
    MultiDexHelper.notifyLoaded(processClassLoader, activeDexes);
  }
}
