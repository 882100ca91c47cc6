// Stand-in for Google Play services tasks (com.google.android.gms.tasks), called members only:
// a task completes on the main looper, and its listeners run there, also those added after it completed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    void complete(TResult result, Exception exception) {
        // Completes only once the main looper runs; the library's Tasks.forResult gives a task
        // already complete.
        handler.post(() -> {
            this.result = result;
            this.exception = exception;
            complete = true;
            for (Runnable r : new ArrayList<>(pending)) r.run();
            pending.clear();
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    /**
     * The activity is ignored here and below; the library drops such listeners when the activity
     * stops.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    private Task<TResult> whenComplete(Runnable r) {
        if (complete) handler.post(r);
        else pending.add(r);
        return this;
    }
}
