/*
 * Lets view models run work off the main thread by wrapping a Runnable in an AsyncTask that has no
 * parameters, progress or result.
 */
package io.didomi.sdk.base;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

/**
 * Base class extending ViewModel, with some available elements
 */
public class BaseViewModel extends ViewModel {

    /**
     * Uses the shared thread pool, so two calls may run at the same time and finish in either
     * order.
     */
    protected void runAsync(@NonNull Runnable runnable) {
        new VoidAsyncTask(runnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected static class VoidAsyncTask extends AsyncTask<Void, Void, Void> {

        private final Runnable runnable;

        protected VoidAsyncTask(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            this.runnable.run();
            return null;
        }
    }

}
