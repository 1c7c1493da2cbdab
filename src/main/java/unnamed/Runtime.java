package unnamed;

import java.util.concurrent.Executor;

/**
 * The parts built by RuntimeFactory; network and executor are resolved on first use.
 */
public final class Runtime {

    public final Storage storage;
    public final Provider<Network> network;
    public final Cache cache;
    public final Provider<Executor> executor;
    public final RuntimeConfig config;

    public Runtime(Storage storage, Provider<Network> network, Cache cache,
            Provider<Executor> executor, RuntimeConfig config) {
        this.storage = storage;
        this.network = network;
        this.cache = cache;
        this.executor = executor;
        this.config = config;
    }
}
