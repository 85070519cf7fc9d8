/*
 * Holds one shared constant, fixed when the class is initialized.
 */
package app.ipc;

public abstract class TransactionLimits {
    public static final int EXTRA_TRANSACTION_BASE;

    static {
        EXTRA_TRANSACTION_BASE = 67108864;
    }
}
