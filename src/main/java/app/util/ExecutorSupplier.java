package app.util;

import java.util.concurrent.Executor;

public final class ExecutorSupplier implements ValueSupplier {
  /**
   * Reads ExecutorDefaults.executor on every call, so a newly assigned executor is picked up.
   */
  public static Executor getExecutor() {
    Executor executor = ExecutorDefaults.executor;
    Checks.checkNotNull(executor);

    return executor;
  }

  @Override
  public final Object get() {
    return getExecutor();
  }
}
