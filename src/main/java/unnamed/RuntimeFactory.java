/*
 * Provider that builds a new Runtime on every get() call from five injected providers. Storage,
 * cache and config are resolved at that moment, while the network and executor providers are
 * passed through LazyProviders.wrap instead of being resolved here.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class RuntimeFactory implements Provider {
  public final Provider<Storage> storageProvider;
  public final Provider<Network> networkProvider;
  public final Provider<Cache> cacheProvider;
  public final Provider<Executor> executorProvider;
  public final Provider<RuntimeConfig> configProvider;

  public RuntimeFactory(
      Provider<Storage> storageProvider,
      Provider<Network> networkProvider,
      Provider<Cache> cacheProvider,
      Provider<Executor> executorProvider,
      Provider<RuntimeConfig> configProvider) {
    this.storageProvider = storageProvider;
    this.networkProvider = networkProvider;
    this.cacheProvider = cacheProvider;
    this.executorProvider = executorProvider;
    this.configProvider = configProvider;
  }

  /**
   * Returns Object because Provider is implemented as a raw type.
   */
  @Override
  public final Object get() {
    return new Runtime(
        this.storageProvider.get(),
        LazyProviders.wrap(this.networkProvider),
        this.cacheProvider.get(),
        LazyProviders.wrap(this.executorProvider),
        this.configProvider.get());
  }
}
