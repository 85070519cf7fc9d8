// Stand-in for Firebase's FirebaseRemoteConfigSettings and its Builder, under the name
// config.RemoteConfigSettings (setFetchInterval = setMinimumFetchIntervalInSeconds).
package config;

public class RemoteConfigSettings {
    private final long fetchInterval;

    RemoteConfigSettings(long fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    public long getFetchInterval() {
        return fetchInterval;
    }

    public static class Builder {
        private long fetchInterval = 43200L;

        public Builder setFetchInterval(long seconds) {
            this.fetchInterval = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchInterval);
        }
    }
}
