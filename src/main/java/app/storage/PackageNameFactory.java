package app.storage;

import android.content.Context;

public final class PackageNameFactory implements di.Factory {
    private final inject.Provider contextProvider;

    public PackageNameFactory(inject.Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PackageNameFactory create(inject.Provider contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String providePackageName(Context context) {
        // A null package name fails here at injection time and is never handed to anything that
        // depends on it.
        return (String) di.Preconditions.checkNotNull(StorageCheck.getPackageName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return providePackageName((Context) contextProvider.get());
    }
}
