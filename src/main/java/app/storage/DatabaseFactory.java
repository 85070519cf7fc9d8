/*
 * Dagger factory that builds a DatabaseHelper from a context, a string and an integer. get reads
 * all three providers again on every call and returns a new helper each time; provideDatabase can
 * also be called directly without a factory.
 */
package app.storage;

import android.content.Context;

public final class DatabaseFactory implements dagger.internal.Factory {
    private final javax.inject.Provider contextProvider;

    private final javax.inject.Provider stringProvider;

    private final javax.inject.Provider integerProvider;

    public DatabaseFactory(javax.inject.Provider contextProvider, javax.inject.Provider stringProvider, javax.inject.Provider integerProvider) {
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.integerProvider = integerProvider;
    }

    public static DatabaseFactory create(javax.inject.Provider contextProvider, javax.inject.Provider stringProvider, javax.inject.Provider integerProvider) {
        return new DatabaseFactory(contextProvider, stringProvider, integerProvider);
    }

    public static DatabaseHelper provideDatabase(Context context, String str, int schemaVersion) {
        return new DatabaseHelper(context, str, schemaVersion);
    }

    @Override
    public DatabaseHelper get() {
        // The Integer is unboxed to int, so a null from integerProvider throws
        // NullPointerException.
        return provideDatabase((Context) contextProvider.get(), (String) stringProvider.get(), (Integer) integerProvider.get());
    }
}
