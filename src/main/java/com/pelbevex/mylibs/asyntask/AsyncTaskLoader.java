package com.pelbevex.mylibs.asyntask;

import android.os.AsyncTask;

/**
 * Runs an AsyncCallBack's workToDo off the UI thread, then its onComplete on it.
 */
public class AsyncTaskLoader {
    private Task task;

    public void execute(AsyncCallBack callBack) {
        task = new Task(callBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isCancelled() {
        return task != null && task.isCancelled();
    }

    private static class Task extends AsyncTask<Void, Void, Void> {
        private final AsyncCallBack callBack;

        Task(AsyncCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            callBack.workToDo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callBack.onComplete();
        }

        @Override
        protected void onCancelled(Void result) {
            callBack.onCancelled(true);
        }

        @Override
        protected void onCancelled() {
            callBack.onCancelled();
        }
    }
}
