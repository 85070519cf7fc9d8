// Stand-in for Play services' OnCompleteListener under the name async.CompletionListener.
package async;

public interface CompletionListener {
    void onComplete(PendingTask task);
}
