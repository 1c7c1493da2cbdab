package unnamed;

public final class LazyProviders {

    /**
     * The returned provider calls provider.get() once, on its own first get(), and then keeps the value.
     */
    public static <T> Provider<T> wrap(Provider<T> provider) {
        return new Provider<T>() {
            private boolean resolved;
            private T value;

            @Override
            public synchronized T get() {
                if (!resolved) {
                    value = provider.get();
                    resolved = true;
                }
                return value;
            }
        };
    }
}
