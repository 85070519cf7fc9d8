/*
 * Holds a cached thread pool by default. The field is volatile, so a replacement made on one
 * thread is seen by the next read on another.
 */
package app.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor ExecutorSupplier hands out; it may be replaced, and the supplier reads it anew on
 * every call.
 */
abstract class ExecutorDefaults {
  static volatile Executor executor = Executors.newCachedThreadPool();
}
