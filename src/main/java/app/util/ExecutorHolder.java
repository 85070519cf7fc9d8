/*
 * Keeps one shared ExecutorSupplier, created when this class initializes.
 */
package app.util;

abstract class ExecutorHolder {
  static final ExecutorSupplier instance = new ExecutorSupplier();
}
