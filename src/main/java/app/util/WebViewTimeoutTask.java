/*
 * Runnable that, when run, reports a WebViewError with code 4 and a timed-out message to the
 * callback it was given.
 */
package app.util;

public final class WebViewTimeoutTask implements Runnable {
  public final WebViewCallback listener;

  public WebViewTimeoutTask(WebViewCallback listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    WebViewError webException = new WebViewError(4, "Web view timed out.");
    listener.reportError(webException);
  }
}
