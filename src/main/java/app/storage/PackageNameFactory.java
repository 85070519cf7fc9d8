/*
 * Dagger factory that supplies the package name for the context from contextProvider. It reads
 * StorageCheck.getPackageName on every get, and a null result throws NullPointerException with the
 * given message.
 */
package app.storage;

import android.content.Context;

public final class PackageNameFactory implements dagger.internal.Factory {
    private final javax.inject.Provider contextProvider;

    public PackageNameFactory(javax.inject.Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PackageNameFactory create(javax.inject.Provider contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String providePackageName(Context context) {
        return (String) dagger.internal.Preconditions.checkNotNull(StorageCheck.getPackageName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return providePackageName((Context) contextProvider.get());
    }
}
