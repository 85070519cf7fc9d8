/*
 * Declares the single hook through which web view errors, such as time-outs, are reported.
 */
package app.util;

/**
 * Receives the outcome of a web view, such as WebViewTimeoutTask's time-out error.
 */
public interface WebViewCallback {
  void reportError(WebViewError error);
}
