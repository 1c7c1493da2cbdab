// Stand-in for the remote config service's settings.
package unnamed;

public class RemoteConfigSettings {

    public final long minimumFetchInterval;

    public RemoteConfigSettings(long minimumFetchInterval) {
        this.minimumFetchInterval = minimumFetchInterval;
    }

    public static class Builder {
        public long minimumFetchInterval;

        public Builder setMinimumFetchInterval(long seconds) {
            minimumFetchInterval = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(minimumFetchInterval);
        }
    }
}
