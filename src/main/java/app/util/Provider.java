/*
 * Contract exposing a single WebViewCallback delegate.
 */
package app.util;

public interface Provider {
  WebViewCallback getDelegate();
}
