// Stand-in for Play services' Task under the name async.PendingTask: the work is done when it is made,
// and each listener is called on the main looper. Before that, the task's preparation (if any) runs
// with the listener's activity, e.g. remote config reading its defaults from the app's resources.
package async;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PendingTask {

    /** Work that needs a Context before the result is known. */
    public interface Preparation {
        boolean run(Context context);
    }

    private final Preparation preparation;
    private Boolean successful;

    public PendingTask(Preparation preparation) {
        this.preparation = preparation;
    }

    public PendingTask addCompletionListener(final Activity activity, final CompletionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                complete(activity);
                listener.onComplete(PendingTask.this);
            }
        });
        return this;
    }

    synchronized void complete(Context context) {
        if (successful == null) {
            successful = preparation == null || preparation.run(context);
        }
    }

    public boolean isSuccessful() {
        return successful != null && successful;
    }
}
