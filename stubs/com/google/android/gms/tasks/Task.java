// Stand-in for Play services' com.google.android.gms.tasks.Task (no Play services here). A task is
// either finished when it is made, with its result or its failure, or it has a preparation: work
// that needs a Context before the outcome is known (e.g. remote config reading its defaults from the
// app's resources); such a task has no result (null), and it fails when its preparation does.
// Success and failure listeners are called at once with the outcome known then (none while the
// preparation has not run). A complete listener is called on the main looper; before that, the
// preparation (if it has not run yet) runs with the listener's activity.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    /** Work that needs a Context before the outcome is known; true when it succeeded. */
    public interface Preparation {
        boolean run(Context context);
    }

    private final T result;
    private Exception exception;
    private final Preparation preparation;
    private boolean complete;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.preparation = null;
        this.complete = true;
    }

    public Task(Preparation preparation) {
        this.result = null;
        this.preparation = preparation;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        return result;
    }

    /**
     * Runs the listener at once, on the calling thread, and only if the task already succeeded;
     * the real Task runs it on the main thread, including after a later success.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    public Task<T> addOnCompleteListener(final Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                complete(activity);
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    synchronized void complete(Context context) {
        if (!complete) {
            if (preparation != null && !preparation.run(context)) {
                exception = new Exception("the task's preparation failed");
            }
            complete = true;
        }
    }
}
