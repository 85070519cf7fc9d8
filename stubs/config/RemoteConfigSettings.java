// Stand-in for Firebase's FirebaseRemoteConfigSettings and its Builder, under the name
// config.RemoteConfigSettings (setFetchInterval = setMinimumFetchIntervalInSeconds). The remote
// config stand-in never fetches, so the interval is not kept.
package config;

public class RemoteConfigSettings {
    public static class Builder {
        public Builder setFetchInterval(long seconds) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
