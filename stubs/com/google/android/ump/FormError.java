// Stand-in for Google's UMP FormError (com.google.android.ump.FormError): getErrorCode is 1 internal,
// 2 internet, 3 invalid operation, 4 timeout.
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
