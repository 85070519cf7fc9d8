/*
 * Exposes the static ExecutorDefaults executor both directly and as a Supplier, and throws
 * NullPointerException when none is set.
 */
package app.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.concurrent.Executor;

public final class ExecutorSupplier implements Supplier {
  public static Executor getExecutor() {
    Executor executor = ExecutorDefaults.executor;
    Preconditions.checkNotNull(executor);

    return executor;
  }

  @Override
  public final Object get() {
    return getExecutor();
  }
}
