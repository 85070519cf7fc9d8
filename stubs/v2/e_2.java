// Stand-in for Google's UMP FormError (com.google.android.ump.FormError), under the obfuscated name
// v2.e_2: a() = getErrorCode (1 internal, 2 internet, 3 invalid operation, 4 timeout).
package v2;

public class e_2 {

    private final int errorCode;
    private final String message;

    public e_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /** getErrorCode */
    public int a() {
        return errorCode;
    }
}
