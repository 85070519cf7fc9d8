/*
 * Exception that carries a numeric code beside its message. getCode returns the value given at
 * construction, for example 4 for a time-out.
 */
package app.util;

/**
 * An error of a web view, with its numeric code (4 is a time-out).
 */
public class WebViewError extends Exception {
  private final int code;

  public WebViewError(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
