// Stand-in for Google Play services tasks (com.google.android.gms.tasks), called members only:
// the completion listener of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
