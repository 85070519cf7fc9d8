// Stand-in for Google's UMP FormError (com.google.android.ump.FormError) and its error codes.
package com.google.android.ump;

public class FormError {

    public interface ErrorCode {
        int INTERNAL_ERROR = 1;
        int INTERNET_ERROR = 2;
        int INVALID_OPERATION = 3;
        int TIME_OUT = 4;
    }

    private final int errorCode;
    /**
     * Kept but never returned, while the real FormError gives it through getMessage.
     */
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
